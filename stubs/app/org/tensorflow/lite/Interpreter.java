// Stand-in for the TFLite runtime (native Android code that can't load on a JVM): it ignores the
// model and scores each pixel of the square input from its colour: class 15 (person) where the
// pixel is far from the colour of pixel (0,0), class 0 elsewhere; 21 float scores per pixel.
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public class Interpreter {

    public Interpreter(ByteBuffer model, Options options) {
    }

    // input: side*side pixels of 3 floats (RGB in [-1, 1]); output: side*side pixels of 21 floats.
    public void run(Object input, Object output) {
        ByteBuffer in = (ByteBuffer) input;
        ByteBuffer out = (ByteBuffer) output;
        int side = (int) Math.round(Math.sqrt(in.capacity() / 12.0));
        for (int i = 0; i < side * side; i++) {
            float distance = 0;
            for (int c = 0; c < 3; c++) {
                float d = in.getFloat((i * 3 + c) * 4) - in.getFloat(c * 4);
                distance += d * d;
            }
            for (int k = 0; k < 21; k++) {
                out.putFloat((i * 21 + k) * 4, k == 0 ? 0.5f : k == 15 ? (float) Math.sqrt(distance) : 0f);
            }
        }
    }

    public void close() {
    }

    public static class Options {

        public Options setNumThreads(int numThreads) {
            return this;
        }

        public Options setUseNNAPI(boolean useNNAPI) {
            return this;
        }
    }
}
