package com.tormelin.auto.background.cut.gardenphotoeditor.edit.utilities;

import com.tormelin.auto.background.cut.gardenphotoeditor.edit.camera.UniRenderer;

/**
 * send is for the UI thread: the request waits for the renderer's next frame. submit is for the
 * GL thread: the renderer handles the request at once.
 */
public class AIRequestSender {
    private UniRenderer renderer;

    public void attachRenderer(UniRenderer renderer) {
        this.renderer = renderer;
    }

    public void send(AIRequest request) {
        renderer.queue(request);
    }

    public void submit(AIRequest request) {
        renderer.handle(request);
    }
}
