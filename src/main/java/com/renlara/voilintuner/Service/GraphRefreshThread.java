package com.renlara.voilintuner.Service;

final class GraphRefreshThread extends Thread {
    final TunerGraph graph;

    GraphRefreshThread(TunerGraph graph) {
        this.graph = graph;
    }

    public void run() {
        while (this.graph.running && this.graph.drawThread == this) {
            this.graph.draw();
            try {
                // The 20 ms pause caps redraws near 50 per second; running, and that stop() has not
                // let this thread go, are checked before each frame.
                sleep(20L);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }
}
