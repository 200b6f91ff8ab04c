/*
 * Finds the APK Signing Block of a ZIP file through its End of Central Directory record and parses
 * the block into ID-value pairs. The readers form a chain: locate the EOCD, take the central
 * directory offset from it, read the 24-byte footer just before the central directory, then read
 * the whole block. Building on that chain, one method rebuilds the block without one entry. It
 * then streams the file through a MessageDigest as if the rebuilt block were in place, with the
 * EOCD's central directory offset shifted to match. Buffers allocated here are little-endian, and
 * ZIP64 files are refused.
 */
package com.xiaomi.gamecenter.channel.a.b;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.xiaomi.gamecenter.channel.a.c;

/**
 * APK 签名块（APK Signing Block）的读取、解析与摘要计算
 */
public class a_2 {
    /*
     * 从EOCD中取中央目录偏移量，并校验中央目录紧接着EOCD
     */
    public static long a(ByteBuffer eocdBuffer, long eocdOffset) throws b {
        long centralDirOffset = e.a(eocdBuffer);
        // An offset at or past the EOCD cannot point to a central directory in front of it.
        if (centralDirOffset >= eocdOffset) {
            throw new b("ZIP Central Directory offset out of range: " + centralDirOffset
                    + ". ZIP End of Central Directory offset: " + eocdOffset);
        }
        // The sum must land exactly on eocdOffset. With an offset of 1000 and 200 from e.b, only
        // an EOCD at 1200 passes.
        if (e.b(eocdBuffer) + centralDirOffset != eocdOffset) {
            throw new b("ZIP Central Directory is not immediately followed by End of Central Directory");
        }
        return centralDirOffset;
    }

    /*
     * 查找EOCD
     */
    public static c<ByteBuffer, Long> a(RandomAccessFile apkFile) throws b {
        // A null result becomes a thrown b, so callers never receive null.
        c<ByteBuffer, Long> eocd = e.a(apkFile);
        if (eocd == null) {
            throw new b("Not an APK file: ZIP End of Central Directory record not found");
        }
        return eocd;
    }

    /*
     * 读取中央目录之前的签名块，返回<签名块, 签名块偏移量>
     */
    public static c<ByteBuffer, Long> a(RandomAccessFile apkFile, long centralDirOffset) throws b {
        try {
            // 32 bytes is the least room a block can take: an 8-byte leading size plus the 24-byte
            // footer.
            if (centralDirOffset < 32L) {
                throw new b("APK too small for APK Signing Block. ZIP Central Directory offset: "
                        + centralDirOffset);
            }
            // 签名块尾部：8字节大小 + 16字节魔数
            ByteBuffer footer = ByteBuffer.allocate(24);
            footer.order(ByteOrder.LITTLE_ENDIAN);
            // The footer ends exactly where the central directory begins, so it is read from 24
            // bytes before that offset.
            apkFile.seek(centralDirOffset - footer.capacity());
            apkFile.readFully(footer.array(), footer.arrayOffset(), footer.capacity());
            // 魔数 "APK Sig Block 42"
            if (footer.getLong(8) != 2334950737559900225L || footer.getLong(16) != 3617552046287187010L) {
                throw new b("No APK Signing Block before ZIP Central Directory");
            }
            long blockSize = footer.getLong(0);
            // The size counts everything after the leading 8-byte size field, footer included, so
            // it is at least 24. The upper bound keeps 8 plus the size within an int for the
            // allocation below.
            if (blockSize < footer.capacity() || blockSize > 2147483639L) {
                throw new b("APK Signing Block size out of range: " + blockSize);
            }
            // Example: a footer size of 4096 gives a 4104-byte block that starts 4104 bytes before
            // the central directory.
            int totalSize = (int) (8L + blockSize);
            long blockOffset = centralDirOffset - totalSize;
            if (blockOffset < 0L) {
                throw new b("APK Signing Block offset out of range: " + blockOffset);
            }
            ByteBuffer block = ByteBuffer.allocate(totalSize);
            block.order(ByteOrder.LITTLE_ENDIAN);
            apkFile.seek(blockOffset);
            apkFile.readFully(block.array(), block.arrayOffset(), block.capacity());
            long headerSize = block.getLong(0);
            // The leading copy of the size must equal the footer's copy; otherwise the bytes read
            // are not one block.
            if (headerSize != blockSize) {
                throw new b("APK Signing Block sizes in header and footer do not match: "
                        + headerSize + " vs " + blockSize);
            }
            // The buffer has position 0 and holds the whole block, including both size fields and
            // the magic.
            return c.a(block, blockOffset);
        } catch (Throwable thrown) {
            // 读文件的IOException未在方法上声明，原样抛出
            throw rethrow(thrown);
        }
    }

    /*
     * 剔除指定ID的块后重新生成签名块，计算整个APK的摘要
     */
    public static String a(String apkPath, String algorithm) throws b, IOException, NoSuchAlgorithmException {
        File file = new File(apkPath);
        if (!file.exists()) {
            return null;
        }
        // 找到签名块所在的位置
        com.xiaomi.gamecenter.channel.a.a_2 signInfo = b(file);
        // 解析签名块中的键值对
        Map<Integer, ByteBuffer> idValues = b(signInfo.b.a());
        // 是否有V2签名
        if (!idValues.containsKey(1896449818)) {
            throw new b("No APK V2 Signature Scheme block in APK Signing Block");
        }
        // 没有该ID的块时不计算摘要
        if (!idValues.containsKey(1296648281)) {
            return null;
        }
        // With the entry removed, the digest covers the APK as it would be without that entry.
        idValues.remove(1296648281);
        // 重新生成签名块
        ByteBuffer newBlock = a(idValues);
        // newBlock was flipped, so its array holds exactly the rebuilt block and remaining() gives
        // its length.
        byte[] blockAll = newBlock.array();
        // 签名块之前的内容长度
        int contentLength = signInfo.a.a().remaining();
        // 原签名块的长度
        long signBlockLength = signInfo.b.a().remaining();
        // 中央目录偏移量
        long centralDirOffset = signInfo.c.b();
        // EOCD中记录中央目录偏移量的字段位置
        int cdOffsetFieldPosition = signInfo.d.b().intValue() + 16;
        RandomAccessFile raf = new RandomAccessFile(apkPath, "r");
        byte[] readBuffer = new byte[8192];
        try {
            long apkLength = raf.length();
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // position counts bytes of the original file consumed, not bytes fed to the digest.
            // The four flags step it through content, rebuilt block, central directory, corrected
            // offset field and the rest, in that order.
            int position = 0;
            boolean isContentRead = false;
            boolean isSignBlockReplaced = false;
            boolean isBeforeOffsetFieldRead = false;
            boolean isOffsetFieldReplaced = false;
            while (true) {
                long current = position;
                if (current >= apkLength) {
                    break;
                }
                // 签名块之前的内容已读完：写入新签名块，跳过原签名块
                if (isContentRead && !isSignBlockReplaced) {
                    md.update(blockAll);
                    raf.seek(centralDirOffset);
                    // Example: 10000 content bytes and a 4104-byte original block put position at
                    // 14104, the central directory offset.
                    position = (int) (current + signBlockLength);
                    isSignBlockReplaced = true;
                }
                // 读到EOCD的中央目录偏移量字段：写入按新签名块长度修正后的偏移量，跳过原4字节
                if (isBeforeOffsetFieldRead && !isOffsetFieldReplaced) {
                    // The stored offset shrinks by how much shorter the rebuilt block is. A
                    // 4104-byte original and a 4000-byte rebuild move an offset of 14104 to 14000,
                    // which is fed as four little-endian bytes.
                    int offset = (int) (signInfo.c.b() - (signBlockLength - newBlock.remaining()));
                    md.update(new byte[]{(byte) offset, (byte) (offset >> 8), (byte) (offset >> 16), (byte) (offset >>> 24)});
                    raf.skipBytes(4);
                    position += 4;
                    isOffsetFieldReplaced = true;
                }
                int left;
                // No read crosses the end of the content or the start of the offset field, so the
                // substitutions above begin at exact boundaries. With 10000 content bytes, the
                // reads are 8192 and then 1808.
                if (!isContentRead && position + 8192 > contentLength) {
                    left = contentLength - position;
                    isContentRead = true;
                } else if (!isBeforeOffsetFieldRead && position + 8192 > cdOffsetFieldPosition) {
                    left = cdOffsetFieldPosition - position;
                    isBeforeOffsetFieldRead = true;
                } else {
                    // Away from both boundaries, a read takes at most 8192 bytes, and fewer at the
                    // end of the file.
                    long remain = apkLength - position;
                    if (remain > 8192L) {
                        remain = 8192L;
                    }
                    left = (int) remain;
                }
                int nRead = raf.read(readBuffer, 0, left);
                // End of file reached before apkLength also stops the loop.
                if (nRead == -1) {
                    break;
                }
                position += nRead;
                md.update(readBuffer, 0, nRead);
            }
            return com.xiaomi.gamecenter.channel.a.a.a_2.a(md.digest());
        } finally {
            raf.close();
        }
    }

    /*
     * 读取apk的签名块
     */
    public static ByteBuffer a(File file) throws b, FileNotFoundException {
        // A null, missing or non-regular file gives null instead of an exception.
        if (file != null && file.exists() && file.isFile()) {
            RandomAccessFile randomRaf = new RandomAccessFile(file, "r");
            try {
                c<ByteBuffer, Long> eocd = a(randomRaf);
                ByteBuffer eocdBuffer = eocd.a();
                long eocdOffset = eocd.b();
                if (e.a(randomRaf, eocdOffset)) {
                    throw new b("ZIP64 APK not supported");
                }
                // Runs the reader chain (EOCD, central directory offset, block) and returns only
                // the block buffer, dropping its offset.
                return a(randomRaf, a(eocdBuffer, eocdOffset)).a();
            } finally {
                try {
                    randomRaf.close();
                } catch (IOException closeError) {
                    // close的IOException未在方法上声明，原样抛出
                    throw rethrow(closeError);
                }
            }
        }
        return null;
    }

    /**
     * Reads size bytes at offset into a new little-endian buffer. readFully throws EOFException if
     * the file ends first.
     */
    static ByteBuffer a(RandomAccessFile file, long offset, int size) throws IOException {
        ByteBuffer block = ByteBuffer.allocate(size);
        block.order(ByteOrder.LITTLE_ENDIAN);
        file.seek(offset);
        file.readFully(block.array(), block.arrayOffset(), block.capacity());
        return block;
    }

    /*
     * 从source当前position起取长度为length的ByteBuffer，并移动position
     */
    public static ByteBuffer a(ByteBuffer source, int length) {
        if (length < 0) {
            throw new IllegalArgumentException("size: " + length);
        }
        int originalLimit = source.limit();
        int position = source.position();
        int limit = position + length;
        // The limit < position test catches int overflow of position + length.
        if ((limit < position) || (limit > originalLimit)) {
            throw new BufferUnderflowException();
        }
        ((Buffer) source).limit(limit);
        ByteBuffer result;
        try {
            // The slice shares content with source, so writes to either show in both. slice resets
            // byte order to big-endian, hence the order call.
            result = source.slice();
            result.order(source.order());
            ((Buffer) source).position(limit);
        } finally {
            ((Buffer) source).limit(originalLimit);
        }
        return result;
    }

    /*
     * 取source中[8, end)的区域，起始位置固定为8
     */
    public static ByteBuffer a(ByteBuffer source, int start, int end) {
        // An end below 8 would give a region of negative length.
        if (end < 8) {
            throw new IllegalArgumentException("end < start: " + end + " < 8");
        }
        int capacity = source.capacity();
        if (end > source.capacity()) {
            throw new IllegalArgumentException("end > capacity: " + end + " > " + capacity);
        }
        int originalLimit = source.limit();
        int originalPosition = source.position();
        ByteBuffer result;
        // Position goes to 0 before each limit change so that no call sees a position beyond the
        // limit. The finally block restores the caller's limit and position even if slicing fails.
        try {
            ((Buffer) source).position(0);
            ((Buffer) source).limit(end);
            ((Buffer) source).position(8);
            result = source.slice();
            result.order(source.order());
        } finally {
            ((Buffer) source).position(0);
            ((Buffer) source).limit(originalLimit);
            ((Buffer) source).position(originalPosition);
        }
        return result;
    }

    /*
     * 组装新的签名块
     */
    public static ByteBuffer a(Map<Integer, ByteBuffer> idValues) {
        if (idValues == null || idValues.isEmpty()) {
            throw new RuntimeException("getNewApkV2SchemeBlock , id value pair is empty");
        }
        // 24 covers the trailing size field and the 16-byte magic. Each entry adds its value plus
        // 12 for its 8-byte length and 4-byte ID, so one 100-byte value gives 136 and a 144-byte
        // buffer.
        long valueSize = 24L;
        for (Map.Entry<Integer, ByteBuffer> entry : idValues.entrySet()) {
            valueSize += entry.getValue().remaining() + 12;
        }
        ByteBuffer block = ByteBuffer.allocate((int) (8L + valueSize));
        block.order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(valueSize);
        for (Map.Entry<Integer, ByteBuffer> entry : idValues.entrySet()) {
            ByteBuffer value = entry.getValue();
            // The entry length counts the ID, hence value plus 4.
            block.putLong(value.remaining() + 4);
            block.putInt(entry.getKey());
            // Copies through the backing array at the value's own offset, so each value must be
            // array-backed. Its position is not moved.
            block.put(value.array(), value.arrayOffset() + value.position(), value.remaining());
        }
        block.putLong(valueSize);
        // 魔数 "APK Sig Block 42"
        block.putLong(2334950737559900225L);
        block.putLong(3617552046287187010L);
        // A leftover byte would mean the size sum and the writes disagree.
        if (block.remaining() > 0) {
            throw new RuntimeException("generateNewApkV2SchemeBlock error");
        }
        ((Buffer) block).flip();
        return block;
    }

    /*
     * 检查字节序必须为小端
     */
    public static void a(ByteBuffer buffer) {
        if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
    }

    /*
     * 签名块中是否存在V2签名块ID，不校验签名本身
     */
    public static boolean a(File file, boolean verifySigning) {
        // I/O errors are printed and b errors dropped. Both, like a null block, give false.
        try {
            ByteBuffer block = a(file);
            if (block != null && b(block).containsKey(1896449818)) {
                return true;
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } catch (b ignored) {
        }
        return false;
    }

    /**
     * 读取apk各区域：签名块之前的内容、签名块、中央目录、EOCD
     */
    public static com.xiaomi.gamecenter.channel.a.a_2 b(File signedApk) throws b, IOException {
        RandomAccessFile file = new RandomAccessFile(signedApk, "r");
        try {
            c<ByteBuffer, Long> eocdPair = a(file);
            // eocd信息
            ByteBuffer eocdBuffer = eocdPair.a();
            // EOCD偏移量
            long eocdOffset = eocdPair.b();
            // 是否Zip64
            if (e.a(file, eocdOffset)) {
                throw new b("ZIP64 APK not supported");
            }
            // 获取中央目录的偏移量
            long centralDirOffset = a(eocdBuffer, eocdOffset);
            // 获取签名块信息<签名块, 偏移量>
            c<ByteBuffer, Long> signBlock = a(file, centralDirOffset);
            // 获取中央目录信息
            c<ByteBuffer, Long> centralDir = c.a(
                    a(file, centralDirOffset, (int) (eocdOffset - centralDirOffset)), centralDirOffset);
            // 获取签名块之前的apk内容
            c<ByteBuffer, Long> content = c.a(
                    a(file, 0L, signBlock.b().intValue()), 0L);
            // Fields a, b, c and d receive the content, block, central directory and EOCD pairs,
            // and the digest method reads them with this meaning.
            com.xiaomi.gamecenter.channel.a.a_2 signInfo = new com.xiaomi.gamecenter.channel.a.a_2();
            signInfo.a = content;
            signInfo.b = signBlock;
            signInfo.c = centralDir;
            signInfo.d = eocdPair;
            return signInfo;
        } finally {
            file.close();
        }
    }

    /*
     * 从签名块中解析各个ID-Value对
     */
    public static Map<Integer, ByteBuffer> b(ByteBuffer signingBlock) throws b {
        // The block must be little-endian, as the readers here produce it.
        a(signingBlock);
        // 去掉头部8字节大小和尾部8字节大小、16字节魔数
        ByteBuffer pairs = a(signingBlock, 8, signingBlock.capacity() - 24);
        Map<Integer, ByteBuffer> keyValues = new LinkedHashMap<>();
        int count = 0;
        while (pairs.hasRemaining()) {
            count++;
            if (pairs.remaining() < 8) {
                throw new b("Insufficient data to read size of APK Signing Block entry #" + count);
            }
            long size = pairs.getLong();
            // Each length counts the 4-byte ID, so a value below 4 cannot hold one. The upper
            // bound keeps the length an int.
            if (size < 4L || size > 2147483647L) {
                throw new b("APK Signing Block entry #" + count + " size out of range: " + size);
            }
            int valueSize = (int) size;
            // nextPosition is taken before the ID is read, so the loop resumes after the entry
            // wherever the slicing left pairs.
            int nextPosition = pairs.position() + valueSize;
            if (valueSize > pairs.remaining()) {
                throw new b("APK Signing Block entry #" + count + " size out of range: " + valueSize
                        + ", available: " + pairs.remaining());
            }
            int id = pairs.getInt();
            valueSize -= 4;
            // Values are slices that share the block's bytes. A repeated ID replaces the earlier
            // value, and LinkedHashMap keeps file order for rebuilding.
            keyValues.put(id, a(pairs, valueSize));
            ((Buffer) pairs).position(nextPosition);
        }
        // A pairs region that holds no entries is refused.
        if (keyValues.isEmpty()) {
            throw new b("not have Id-Value Pair in APK Signing Block entry #" + count);
        }
        return keyValues;
    }

    /**
     * Generics erase the cast to T, so any Throwable, checked ones included, escapes without a
     * throws clause. The RuntimeException return type lets callers write throw rethrow(e), so the
     * compiler sees that path end.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
