/*
 * An empty package-private class with no fields or methods.
 */
package com.renlara.voilintuner;

class Placeholder {
}
