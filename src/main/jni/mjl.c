/*
 * Pitch detection for AudioService.mjl_process: the fundamental frequency of 16-bit mono audio,
 * found with the cumulative mean normalised difference function (YIN) and a parabola fitted to
 * the difference function around the chosen lag. Returns 0 when no tone from 150 to 1000 Hz is
 * found.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define MIN_FREQUENCY 150.0f
#define MAX_FREQUENCY 1000.0f
#define DIP_THRESHOLD 0.15

static float detect_pitch(const jshort *samples, int size, float sampleRate) {
    int minLag = (int) (sampleRate / MAX_FREQUENCY) - 1;
    int maxLag = (int) (sampleRate / MIN_FREQUENCY) + 1;
    int window = size - maxLag - 1;
    double *diff;
    double sum = 0, normalised, best = 1;
    int lag, i, found = 0;
    float result = 0;

    if (minLag < 2 || window < maxLag) {
        return 0;
    }
    diff = malloc(sizeof(double) * (maxLag + 2));
    if (diff == NULL) {
        return 0;
    }

    diff[0] = 0;
    for (lag = 1; lag <= maxLag + 1; lag++) {
        double d = 0;
        for (i = 0; i < window; i++) {
            double delta = (double) samples[i] - samples[i + lag];
            d += delta * delta;
        }
        diff[lag] = d;
    }

    /* The first lag whose normalised dip falls under the threshold, followed down to its minimum;
       failing that, the deepest dip. */
    for (lag = 1; lag <= maxLag; lag++) {
        sum += diff[lag];
        if (lag < minLag || sum <= 0) {
            continue;
        }
        normalised = diff[lag] * lag / sum;
        if (normalised < best) {
            best = normalised;
            found = lag;
        } else if (best < DIP_THRESHOLD) {
            break;
        }
    }

    if (found > 0 && best < 0.5) {
        double left = diff[found - 1], middle = diff[found], right = diff[found + 1];
        double curve = left - 2 * middle + right;
        double shift = curve > 0 ? (left - right) / (2 * curve) : 0;
        float frequency = (float) (sampleRate / (found + shift));

        if (frequency >= MIN_FREQUENCY - 1 && frequency <= MAX_FREQUENCY + 1) {
            result = frequency;
        }
    }

    free(diff);
    return result;
}

JNIEXPORT jfloat JNICALL Java_com_renlara_voilintuner_Service_AudioService_mjl_1process(
        JNIEnv *env, jobject self, jshortArray buffer, jint size, jfloat sampleRate) {
    jsize length = (*env)->GetArrayLength(env, buffer);
    jshort *samples;
    float frequency;

    if (size > length) {
        size = length;
    }
    samples = (*env)->GetShortArrayElements(env, buffer, NULL);
    if (samples == NULL) {
        return 0;
    }
    frequency = detect_pitch(samples, size, sampleRate);
    (*env)->ReleaseShortArrayElements(env, buffer, samples, JNI_ABORT);
    return frequency;
}
