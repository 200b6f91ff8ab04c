/*
 * Locates a zip's end-of-central-directory record (EOCD) by scanning backwards from the end of the
 * file. It then reads the central directory's offset and size from that record and checks for a
 * ZIP64 locator just before it. The record comes back as a little-endian slice, paired through c
 * with its offset in the file.
 */
package com.xiaomi.gamecenter.channel.a.b;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.xiaomi.gamecenter.channel.a.c;

/**
 * ZIP 结构工具：EOCD 与 ZIP64 定位记录
 */
public class e {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int ZIP64_LOCATOR_SIGNATURE = 0x07064b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int ZIP64_LOCATOR_SIZE = 20;

    /*
     * 查找EOCD，返回<EOCD及注释, EOCD偏移量>，找不到时返回null
     */
    public static c<ByteBuffer, Long> a(RandomAccessFile file) {
        try {
            long fileSize = file.length();
            if (fileSize < EOCD_MIN_SIZE) {
                return null;
            }
            // The record ends the file, followed only by a comment of at most 65535 bytes.
            int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xffffL);
            // Example: a 100-byte file gives tailSize 100 and a first candidate at 78, while a
            // large file reads only its last 65557 bytes.
            ByteBuffer tail = a_2.a(file, fileSize - tailSize, tailSize);
            for (int start = tailSize - EOCD_MIN_SIZE; start >= 0; start--) {
                int commentLength = tail.getShort(start + 20) & 0xffff;
                // Comment bytes may contain the signature too, so the comment length must also end
                // exactly at the file's end.
                if (tail.getInt(start) == EOCD_SIGNATURE && start + EOCD_MIN_SIZE + commentLength == tailSize) {
                    ((Buffer) tail).position(start);
                    ByteBuffer eocd = tail.slice();
                    eocd.order(ByteOrder.LITTLE_ENDIAN);
                    return c.a(eocd, fileSize - tailSize + start);
                }
            }
            return null;
        } catch (IOException ioException) {
            // 同a_2：读文件的IOException未在方法上声明，原样抛出
            throw a_2.rethrow(ioException);
        }
    }

    /*
     * EOCD中的中央目录偏移量
     */
    public static long a(ByteBuffer eocd) {
        // The field is read relative to the position and widened to long, so values above 2^31
        // stay positive.
        return eocd.getInt(eocd.position() + 16) & 0xffffffffL;
    }

    /*
     * EOCD中的中央目录大小
     */
    public static long b(ByteBuffer eocd) {
        return eocd.getInt(eocd.position() + 12) & 0xffffffffL;
    }

    /*
     * EOCD之前是否有ZIP64定位记录
     */
    public static boolean a(RandomAccessFile file, long eocdOffset) {
        try {
            if (eocdOffset < ZIP64_LOCATOR_SIZE) {
                return false;
            }
            file.seek(eocdOffset - ZIP64_LOCATOR_SIZE);
            // readInt is big-endian while zip fields are little-endian, hence the reversal.
            return Integer.reverseBytes(file.readInt()) == ZIP64_LOCATOR_SIGNATURE;
        } catch (IOException ioException) {
            throw a_2.rethrow(ioException);
        }
    }
}
