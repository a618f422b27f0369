/*
 * Compiles a textured-quad shader program and draws one 2D texture across the whole current
 * viewport, so the caller picks the target area with glViewport. create must run first, on the GL
 * thread with a current context, and again after each new context. It stores the program and the
 * attribute and uniform handles that draw uses. The nested interface lists what a control needs
 * from the screen hosting it.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.edit.controls;

import android.app.Fragment;
import android.opengl.GLES20;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.tormelin.auto.background.cut.gardenphotoeditor.edit.camera.AISurfaceView;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.listner.AIListner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The GLES20 program that draws a texture over the whole current viewport. create and draw run on
 * the GL thread.
 */
public class ControlProgramPipeLine {

    /**
     * What a control needs from the screen hosting it: the activity, the render view, a place for
     * its fragment and the menu.
     */
    public interface AppProgramProtocol {
        AppCompatActivity getHostActivity();

        AISurfaceView getRenderView();

        void showFragment(Fragment fragment);

        void attachMenuListener(AIListner<MenuItem> action, Runnable... callbacks);
    }

    /**
     * Positions pass through unchanged as clip coordinates, so the quad's corners at -1 and 1 fill
     * the viewport.
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;attribute vec2 aTexCoord;varying vec2 vTexCoord;"
                    + "void main(){gl_Position=vec4(aPosition,0.0,1.0);vTexCoord=aTexCoord;}";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;uniform sampler2D uTexture;varying vec2 vTexCoord;"
                    + "void main(){gl_FragColor=texture2D(uTexture,vTexCoord);}";
    // x, y, s, t per corner as a triangle strip. The bitmap's first row is t = 0, so it goes on top.
    private static final float[] QUAD = {
            -1f, -1f, 0f, 1f,
            1f, -1f, 1f, 1f,
            -1f, 1f, 0f, 0f,
            1f, 1f, 1f, 0f
    };
    /**
     * The buffer is direct and in native byte order because glVertexAttribPointer reads this
     * client memory itself.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    private int program;
    private int positionHandle;
    private int texCoordHandle;
    private int textureHandle;

    public ControlProgramPipeLine() {
        // put leaves the position at the end, so it is reset to let reads start at the first
        // vertex.
        quad.put(QUAD).position(0);
    }

    public void create() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        textureHandle = GLES20.glGetUniformLocation(program, "uTexture");
    }

    public void draw(int texture) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // The sampler reads texture unit 0, the unit made active just above.
        GLES20.glUniform1i(textureHandle, 0);
        quad.position(0);
        // A stride of 16 bytes is four floats per vertex: x, y, s, t.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Position 2 starts the texture coordinates at each vertex's third float.
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The arrays are disabled again so they do not stay enabled for other GL code.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
