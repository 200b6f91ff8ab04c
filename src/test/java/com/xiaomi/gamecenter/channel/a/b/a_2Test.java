/*
 * Tests a_2 on APK files built on the fly: a real zip gets a signing block of id-value pairs
 * inserted before its central directory, and the EOCD's directory offset is moved to match. The
 * first two tests also check that the file is closed afterwards.
 */
package com.xiaomi.gamecenter.channel.a.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.stream.Stream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class a_2Test {

	/**
	 * V2 is the APK Signature Scheme v2 block id; the other two serve as the channel id and an
	 * unrelated one.
	 */
	private static final int V2 = 0x7109871a;
	private static final int CHANNEL = 0x4d494859;
	private static final int OTHER = 0x12345678;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A zip of over 8 KiB with a signing block of these pairs before its central directory, or none. */
	private File apk(String name, int... ids) throws IOException {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			byte[] content = new byte[20000];
			// Fixed-seed random bytes barely compress, which keeps the zip over 8 KiB and
			// identical on every run.
			new Random(1).nextBytes(content);
			zip.write(content);
		}
		ByteBuffer zip = ByteBuffer.wrap(zipped.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
		// ZipOutputStream writes no comment here, so the EOCD is the last 22 bytes and its
		// directory offset field sits at byte 16.
		int cdOffsetField = zip.capacity() - 22 + 16;
		int cdOffset = zip.getInt(cdOffsetField);
		int blockSize = 0;
		if (ids.length > 0) {
			// The framing is an 8-byte size, the pairs, the size again and a 16-byte magic, 32
			// bytes in all. Each pair adds an 8-byte length and a 4-byte id, so one 10-byte value
			// gives 54.
			blockSize = 32;
			for (int id : ids) {
				blockSize += 12 + value(id).length;
			}
		}
		ByteBuffer out = ByteBuffer.allocate(zip.capacity() + blockSize).order(ByteOrder.LITTLE_ENDIAN);
		out.put(zip.array(), 0, cdOffset);
		if (ids.length > 0) {
			// The size counts everything after this field, hence blockSize - 8.
			out.putLong(blockSize - 8);
			for (int id : ids) {
				out.putLong(value(id).length + 4).putInt(id).put(value(id));
			}
			out.putLong(blockSize - 8).put("APK Sig Block 42".getBytes());
		}
		out.put(zip.array(), cdOffset, zip.capacity() - cdOffset);
		// The EOCD moved by blockSize too, so its offset field is rewritten there to point at the
		// shifted directory.
		out.putInt(cdOffsetField + blockSize, cdOffset + blockSize);
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), out.array());
		return file;
	}

	private static byte[] value(int id) {
		return ("value of " + id).getBytes();
	}

	private static byte[] bytes(ByteBuffer buffer) {
		byte[] bytes = new byte[buffer.remaining()];
		buffer.duplicate().get(bytes);
		return bytes;
	}

	/** Whether this process still holds the file open (Linux). */
	private static boolean open(File file) throws IOException {
		// A descriptor closed while listing throws and counts as no match.
		Path real = file.toPath().toRealPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(real);
				} catch (IOException gone) {
					return false;
				}
			});
		}
	}

	@Test
	public void readsTheSigningBlockAndItsPairs() throws Exception {
		File signed = apk("signed.apk", V2, CHANNEL);
		Map<Integer, ByteBuffer> pairs = a_2.b(a_2.a(signed));
		assertEquals(List.of(V2, CHANNEL), List.copyOf(pairs.keySet()));
		assertArrayEquals(value(CHANNEL), bytes(pairs.get(CHANNEL)));
		assertTrue(a_2.a(signed, true));
		assertFalse(a_2.a(apk("plain.apk"), true));
		assertFalse(a_2.a(new File(folder.getRoot(), "missing.apk"), true));
		assertFalse(open(signed));
	}

	@Test
	public void digestsTheApkWithoutTheChannelPair() throws Exception {
		File signed = apk("signed.apk", V2, CHANNEL, OTHER);
		File without = apk("without.apk", V2, OTHER);
		// The expected value is the SHA-256 of a file built without the channel pair, in lowercase
		// hex.
		String expected = HexFormat.of()
				.formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(without.toPath())));
		assertEquals(expected, a_2.a(signed.getPath(), "SHA-256"));
		assertFalse(open(signed));
		assertNull(a_2.a(without.getPath(), "SHA-256"));
		assertNull(a_2.a(new File(folder.getRoot(), "missing.apk").getPath(), "SHA-256"));
	}

	@Test
	public void badApksThrow() throws Exception {
		File notZip = folder.newFile("not.apk");
		Files.write(notZip.toPath(), new byte[100]);
		assertThrows(b.class, () -> a_2.a(notZip));
		assertThrows(b.class, () -> a_2.a(apk("plain.apk")));
		assertThrows(b.class, () -> a_2.a(apk("noV2.apk", CHANNEL).getPath(), "SHA-256"));

		File badSize = apk("badSize.apk", V2);
		byte[] data = Files.readAllBytes(badSize.toPath());
		// ISO-8859-1 maps bytes one to one, so the index is a byte offset. The block's low size
		// byte sits 20 bytes (size, pair length, id) before the first value, and raising it breaks
		// the size.
		int blockStart = new String(data, "ISO-8859-1").indexOf("value of") - 20;
		data[blockStart]++;
		Files.write(badSize.toPath(), data);
		assertThrows(b.class, () -> a_2.a(badSize));
	}
}
