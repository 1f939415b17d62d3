/*
 * Four target notes; TunerGraph.setNote maps each to its frequency.
 */
package com.renlara.voilintuner.Service;

public enum Note {
    NOTE_G, NOTE_D, NOTE_A, NOTE_E;
}
