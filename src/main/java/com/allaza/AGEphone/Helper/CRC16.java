package com.allaza.AGEphone.Helper;

import java.util.zip.Checksum;

/**
 * CRC-16 (polynomial 0x8005, reflected as 0xA001, initial value 0), used like
 * java.util.zip.CRC32: update() with the bytes, then getValue().
 */
public class CRC16 implements Checksum {
    private int crc = 0;

    @Override
    public void update(int b) {
        crc ^= (b & 0xFF);
        for (int i = 0; i < 8; i++) {
            crc = ((crc & 1) != 0) ? ((crc >>> 1) ^ 0xA001) : (crc >>> 1);
        }
    }

    public void update(byte[] b) {
        update(b, 0, b.length);
    }

    @Override
    public void update(byte[] b, int off, int len) {
        for (int i = off; i < off + len; i++) {
            update(b[i]);
        }
    }

    @Override
    public long getValue() {
        return crc & 0xFFFFL;
    }

    @Override
    public void reset() {
        crc = 0;
    }
}
