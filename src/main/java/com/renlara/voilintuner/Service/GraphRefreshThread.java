package com.renlara.voilintuner.Service;

final class GraphRefreshThread extends Thread {
    final TunerGraph graph;

    GraphRefreshThread(TunerGraph graph) {
        this.graph = graph;
    }

    public void run() {
        // Also ends once stop() has let this thread go, so after a quick restart only the new
        // thread draws.
        while (this.graph.running && this.graph.drawThread == this) {
            this.graph.draw();
            try {
                // The 20 ms pause caps redraws near 50 per second; running is checked before each
                // frame.
                sleep(20L);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }
}
