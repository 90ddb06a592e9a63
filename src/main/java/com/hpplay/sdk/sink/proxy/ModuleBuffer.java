package com.hpplay.sdk.sink.proxy;

/**
 * The loader's scratch buffer and the position in it.
 */
class ModuleBuffer {
    final byte[] data;
    int position;

    ModuleBuffer(byte[] data, int position) {
        this.data = data;
        this.position = position;
    }
}
