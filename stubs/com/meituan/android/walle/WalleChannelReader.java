// Stand-in for com.meituan.android.walle.WalleChannelReader (not served by any registry): reads the channel
// stored as ID 0x71777777 (JSON) in the APK Signing Block of the installed package file.
package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig " little-endian
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42" little-endian

    /** The channel written into the installed package, or null when there is none. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            if (info == null || info.sourceDir == null) {
                return null;
            }
            File apk = new File(info.sourceDir);
            if (!apk.isFile()) {
                return null;
            }
            String json = readChannelBlock(apk);
            if (json == null) {
                return null;
            }
            JSONObject obj = new JSONObject(json);
            if (!obj.has("channel") || obj.isNull("channel")) {
                return null;
            }
            return obj.getString("channel");
        } catch (Exception e) {
            return null;
        }
    }

    private static String readChannelBlock(File apk) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(apk, "r");
        try {
            long fileSize = raf.length();
            if (fileSize < EOCD_MIN_SIZE) {
                return null;
            }
            // Find the End Of Central Directory record (it may be followed by a comment up to 65535 bytes).
            int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xffff);
            byte[] tail = new byte[tailSize];
            raf.seek(fileSize - tailSize);
            raf.readFully(tail);
            ByteBuffer tb = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = -1;
            for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
                if (tb.getInt(i) == EOCD_SIGNATURE
                        && (tb.getShort(i + 20) & 0xffff) == tailSize - EOCD_MIN_SIZE - i) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            long centralDirOffset = tb.getInt(eocd + 16) & 0xffffffffL;
            // Footer of the signing block: size (8 bytes) then the 16-byte magic, just before the central directory.
            if (centralDirOffset < 32 || centralDirOffset > fileSize) {
                return null;
            }
            byte[] footer = new byte[24];
            raf.seek(centralDirOffset - 24);
            raf.readFully(footer);
            ByteBuffer fb = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
            if (fb.getLong(8) != MAGIC_LO || fb.getLong(16) != MAGIC_HI) {
                return null;
            }
            long blockSize = fb.getLong(0);
            // The whole block is the leading size field (8) plus blockSize bytes.
            long blockStart = centralDirOffset - blockSize - 8;
            if (blockSize < 24 || blockStart < 0 || blockSize > Integer.MAX_VALUE) {
                return null;
            }
            // Id-value pairs lie between the leading size field and the footer (size + magic).
            int pairsSize = (int) (blockSize - 24);
            byte[] pairs = new byte[pairsSize];
            raf.seek(blockStart + 8);
            raf.readFully(pairs);
            ByteBuffer pb = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
            while (pb.remaining() >= 12) {
                long len = pb.getLong();
                if (len < 4 || len > pb.remaining()) {
                    return null;
                }
                int id = pb.getInt();
                int valueLen = (int) (len - 4);
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[valueLen];
                    pb.get(value);
                    return new String(value, "UTF-8");
                }
                pb.position(pb.position() + valueLen);
            }
            return null;
        } finally {
            raf.close();
        }
    }
}
