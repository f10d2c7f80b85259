/*
 * Static helpers for a package-handling program. They copy or move files that share a base path
 * plus a suffix, dump cursor rows as text into a zip entry, and locate one block inside an APK
 * Signing Block. They also keep one signer per SDK level, resolve native ABIs and library
 * directories for an ApplicationInfo, DER-encode values, and read or write length-prefixed and
 * parcel data. findSignatureSchemeBlock relies on sliceBuffer to cut out the matching value, and
 * readLengthPrefixedBuffer and readLengthPrefixedBytes parse fields from such slices. The only
 * shared mutable state is in static fields: the cached power-service binder and proxy, and the two
 * filtered ABI lists, each filled lazily on first use.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.IBinder;
import android.os.IPowerManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.android.internal.content.NativeLibraryHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * Abstract with only static members, so it cannot be instantiated directly and works as a holder
 * for the helpers.
 */
public abstract class FileReader {

    /**
     * Lowercase digits indexed by a nibble value 0 to 15; bytesToHex looks up each half-byte here.
     */
    public static final char[] HEX_DIGITS =
            new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
                    'f'};
    /**
     * Cached binder of the power service, filled by rebootDevice; it is checked together with
     * powerManager, so clearing either one forces a new lookup on the next call.
     */
    public static IBinder powerBinder;
    public static IPowerManager powerManager;
    /**
     * Single recipient that rebootDevice links to each power binder it looks up.
     */
    public static final BinderDeathRecipient deathRecipient =
            new BinderDeathRecipient((byte) 3);
    /**
     * Results of filterAbisWithoutProperty for the 32-bit list, and for the 64-bit list below;
     * null means not yet computed. Once filled, they are reused for every later ApplicationInfo
     * whose targetSdkVersion is 35 or higher.
     */
    public static String[] abis32Cache;
    public static String[] abis64Cache;

    /**
     * Returns at once when the base file is missing; otherwise each of the four suffixes is
     * handled on its own, so an absent suffixed file is skipped and the others are still copied or
     * moved.
     */
    public static void copySigningFiles(final File legacyPath, final File targetPath, final boolean isMoveMode) {
        if (!legacyPath.exists())
            return;
        String[] strings = StringDecoder.strings;
        copyFileWithSuffix(legacyPath, targetPath, StringDecoder.decode(-153051159591941L, strings), isMoveMode);
        copyFileWithSuffix(legacyPath, targetPath, StringDecoder.decode(-153055454559237L, strings), isMoveMode);
        copyFileWithSuffix(legacyPath, targetPath, StringDecoder.decode(-153094109264901L, strings), isMoveMode);
        copyFileWithSuffix(legacyPath, targetPath, StringDecoder.decode(-153115584101381L, strings), isMoveMode);
    }

    public static void copyFileWithSuffix(final File legacyPath,
                                          final File targetPath, final String types, final boolean isMoveMode) {
        // The suffix is appended to the whole path string rather than added as a child path, so
        // base "/a/b" with suffix ".x" gives "/a/b.x" next to the base file.
        final File in = new File(legacyPath.getPath() + types);
        if (in.exists()) {
            final File out = new File(targetPath.getPath() + types);
            String[] strings = StringDecoder.strings;
            StringDecoder.decode(-152913720638469L, strings);
            StringDecoder.decode(isMoveMode ? -152978145147909L : -153003914951685L, strings);
            in.toString();
            StringDecoder.decode(-153029684755461L, strings);
            out.toString();

            // Any existing destination is removed before the move or copy; the boolean result of
            // delete is not checked.
            out.delete();
            if (isMoveMode) {
                out.delete();
                // A successful rename ends the method and leaves no source behind; if the rename
                // fails, control falls through to the copy below and the source stays in place.
                if (in.renameTo(out)) {
                    return;
                }
            }

            // Falls back to copying when a move is not requested or the rename failed
            try (FileOutputStream fos = new FileOutputStream(out)) {
                try (FileInputStream fis = new FileInputStream(in)) {
                    // API 29 and later delegate to StreamUtils.copy; older releases copy in 8 KiB
                    // chunks until read returns -1 at end of stream.
                    if (Build.VERSION.SDK_INT >= 29) {
                        StreamUtils.copy(fis, fos);
                    } else {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = fis.read(buffer)) >= 0) {
                            fos.write(buffer, 0, n);
                        }
                    }
                }
            } catch (IOException wrapped) {
                // Failures opening, reading, writing or closing either stream surface as an
                // unchecked RuntimeException, and a partly written destination may remain.
                throw new RuntimeException(wrapped);
            }
        }
    }

    /**
     * Writes one header line holding the column names, then for each row its position and one
     * "name=value" line per column, framed by decoded separators. The caller's cursor position is
     * restored at the end. The writer uses the platform default charset because none is given.
     */
    public static void writeCursorToZip(final Cursor cursor, final ZipOutputStream zipOutputStream) throws IOException {
        String[] strings = StringDecoder.strings;

        OutputStreamWriter writer = new OutputStreamWriter(zipOutputStream);
        writer.append(StringDecoder.decode(-152681792404485L, strings))
                .append(Arrays.toString(cursor.getColumnNames()))
                .append('\n');
        // Saves the caller's position so the full scan from the start does not lose it; it is
        // restored after the loop.
        int size = cursor.getPosition();
        // Position -1 lies before the first row, so the first moveToNext lands on row 0 and every
        // row is visited.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            final String[] columns = cursor.getColumnNames();
            writer.append(Integer.toString(cursor.getPosition())).append(StringDecoder.decode(-152776281684997L, strings));

            for (int i = 0; i < columns.length; i++) {
                String value;
                try {
                    // getString can throw SQLiteException for a column it cannot return as text,
                    // such as a blob. That value is replaced by a decoded placeholder instead of
                    // aborting the dump.
                    value = cursor.getString(i);
                } catch (SQLiteException e) {
                    value = StringDecoder.decode(-152793461554181L, strings);
                }
                writer.append(StringDecoder.decode(-152853591096325L, strings)).append(columns[i])
                        .append('=').append(value).append('\n');
            }

            writer.append(StringDecoder.decode(-152870770965509L, strings));
        }
        // Restores the position saved before the scan, even when the loop left the cursor after
        // the last row.
        cursor.moveToPosition(size);
        writer.append(StringDecoder.decode(-152883655867397L, strings));

        // Flushes without closing, because closing the writer would also close the ZipOutputStream
        // the caller still owns.
        writer.flush();
    }

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null value.
     */
    public static boolean objectsEqual(final Object a, final Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Parses only the leading run of decimal digits and stops at the first other character: "12ab"
     * gives 12, while "ab", "" and "-5" give 0. Very long digit runs wrap around as int arithmetic
     * does.
     */
    public static int parseLeadingInt(final String s) {
        int result = 0;
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            if ('0' <= c && c <= '9') {
                result = (result * 10) + (c - '0');
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * Locates the signing block through ServiceLocator and reads it whole into a little-endian
     * buffer. It then walks its ID-value pairs, where each entry is an 8-byte length, a 4-byte id
     * and the value, and returns the first value whose id equals blockId. The result also carries
     * the block offset and the central directory and EOCD data from zipSections. ZipParseException
     * is rethrown as SigningBlockException.
     */
    public static SchemeBlockInfo findSignatureSchemeBlock(final ApkInput dataSource, final ZipLayout zipSections, final int blockId) throws IOException, SigningBlockException {
        ApkRegion zipCd;
        long zipEocdOffset;
        try {
            SigningBlockLocation zipEocd = ServiceLocator.locate(dataSource, zipSections);
            zipEocdOffset = zipEocd.offset;
            zipCd = zipEocd.block;
        } catch (ZipParseException e) {
            throw new SigningBlockException(e.getMessage(), e);
        }

        // The region is read in one piece, so its size must fit in an int.
        ByteBuffer zipCdBuf = zipCd.readBuffer(0, (int) zipCd.size());
        ByteOrder order = ByteOrder.LITTLE_ENDIAN;
        zipCdBuf.order(order);
        if (zipCdBuf.order() != order) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }

        // Entries lie between the leading 8-byte size field and the trailing 24 bytes
        int end = zipCdBuf.capacity() - 24;
        // A region shorter than 32 bytes leaves no room for the 8-byte head and the 24-byte tail,
        // so it is rejected here.
        if (end < 8) {
            throw new IllegalArgumentException("end < start: " + end + " < 8");
        }
        int capacity = zipCdBuf.capacity();
        if (end > zipCdBuf.capacity()) {
            Failures.illegalRange("end > capacity: ", end, " > ", capacity);
            return null;
        }
        // The limit and position are saved because the slice is cut by moving them; the finally
        // block restores both, even if slicing throws.
        int originalLimit = zipCdBuf.limit();
        int originalPosition = zipCdBuf.position();
        ByteBuffer footer;
        try {
            // Position goes to 0 first so that narrowing the limit never clamps it; in the finally
            // block, the limit is restored before the position for the same reason.
            zipCdBuf.position(0);
            zipCdBuf.limit(end);
            zipCdBuf.position(8);
            // The slice covers bytes 8 to end and shares content with zipCdBuf, but a new slice
            // starts big-endian, so the order is set again.
            footer = zipCdBuf.slice();
            footer.order(zipCdBuf.order());
        } finally {
            zipCdBuf.position(0);
            zipCdBuf.limit(originalLimit);
            zipCdBuf.position(originalPosition);
        }

        long sizeOfBlock = -1;
        int entryCount = 0;
        // Example: an entry whose size field reads 12 leaves the position at p after the 8-byte
        // length, holds a 4-byte id and an 8-byte value, and the next entry starts at p + 12.
        while (footer.hasRemaining()) {
            entryCount++;
            if (footer.remaining() < 8) {
                throw new SigningBlockException(
                        "Insufficient data to read size of APK Signing Block entry #" + entryCount);
            }
            sizeOfBlock = footer.getLong();
            // The size counts the id plus the value, so it must be at least 4; it must also fit in
            // an int for the position arithmetic below.
            if ((sizeOfBlock < 4) || (sizeOfBlock > Integer.MAX_VALUE)) {
                throw new SigningBlockException(
                        "APK Signing Block entry #" + entryCount
                                + " size out of range: " + sizeOfBlock);
            }
            int entrySize = (int) sizeOfBlock;
            // The next entry's position is taken before the id is read, because the size is
            // measured from just after the length field.
            int nextEntryPos = footer.position() + entrySize;
            if (entrySize > footer.remaining()) {
                throw new SigningBlockException(
                        "APK Signing Block entry #" + entryCount
                                + " size out of range: " + entrySize + ", available: " + footer.remaining());
            }

            int id = footer.getInt();

            // The first matching id wins, and later entries with the same id are never examined.
            if (id == blockId) {
                // The value slice excludes the 4-byte id, so it is entrySize - 4 bytes long.
                return new SchemeBlockInfo(
                        sliceBuffer(footer, entrySize - 4), zipEocdOffset, zipSections.centralDirOffset,
                        zipSections.eocdOffset, zipSections.eocd);
            }
            footer.position(nextEntryPos);
        }

        // Reached when every entry has been read without a match, including when the block holds
        // no entries at all.
        throw new SigningBlockException(
                "No APK Signature Scheme block in APK Signing Block with ID: " + blockId);
    }

    /**
     * Returns a view of the next size bytes from the current position, in the same byte order and
     * sharing content, and advances the buffer past them. Example: position 10, limit 50, size 16
     * gives a slice of bytes 10 to 25, leaves the position at 26 and restores the limit to 50. A
     * negative size goes to Failures.illegalValue, and the method returns null if that call
     * returns.
     */
    public static ByteBuffer sliceBuffer(final ByteBuffer buffer, final int size) {
        int originalLimit;
        int originalPosition;
        int pos;
        ByteBuffer result;
        if (size < 0) {
            Failures.illegalValue("size: ", size);
            return null;
        }
        originalLimit = buffer.limit();
        originalPosition = buffer.position();
        pos = originalPosition + size;
        // The pos < originalPosition test catches int overflow when size is very large; the other
        // test rejects a request past the limit.
        if ((pos < originalPosition) || (pos > originalLimit)) {
            throw new BufferUnderflowException();
        }
        // Narrowing the limit makes slice() cover exactly size bytes; the finally block puts the
        // original limit back.
        buffer.limit(pos);
        try {
            result = buffer.slice();
            result.order(buffer.order());
            buffer.position(pos);
            return result;
        } finally {
            buffer.limit(originalLimit);
        }
    }

    /**
     * Reads a 4-byte length in the buffer's byte order and returns a slice of that many following
     * bytes, leaving the buffer after them. Example: a length of 3 followed by three bytes yields
     * a 3-byte slice and advances the buffer by 7. Fewer than 4 remaining bytes and an over-long
     * field raise ServiceException, while a negative length raises IllegalArgumentException.
     */
    public static ByteBuffer readLengthPrefixedBuffer(final ByteBuffer buffer) throws ServiceException {
        if (buffer.remaining() < 4) {
            throw new ServiceException(
                    "Remaining buffer too short to contain length of length-prefixed field."
                            + " Remaining: " + buffer.remaining());
        }
        int len = buffer.getInt();
        if (len < 0) {
            throw new IllegalArgumentException("Negative length");
        } else if (len > buffer.remaining()) {
            throw new ServiceException(
                    "Length-prefixed field longer than remaining buffer."
                            + " Field length: " + len + ", remaining: " + buffer.remaining());
        }
        return sliceBuffer(buffer, len);
    }

    /**
     * Keeps, in their original order, only the ABIs whose system property is empty or unset;
     * SystemProperties.get returns an empty string for an unset key. The property name is a
     * decoded prefix plus toPropertyKey(abi), so an ABI whose property has any value is dropped.
     */
    public static String[] filterAbisWithoutProperty(final String[] abis) {
        ArrayList<String> filtered = new ArrayList<>();
        for (String abi : abis) {
            String originalAbi = ObserverFlags.toPropertyKey(abi);
            String newAbi = SystemProperties.get(
                    new StringBuilder(StringDecoder.decode(-153137058937861L, StringDecoder.strings)).append(originalAbi)
                            .toString());
            if (!TextUtils.isEmpty(newAbi)) {
                continue;
            }
            filtered.add(abi);
        }
        return filtered.toArray(new String[0]);
    }

    /**
     * Keys each signer by its required SDK level, taken from jcaMinSdk or minSdk depending on
     * useJcaMinSdk. Signers needing more than maxSdkVersion are skipped, one signer is kept per
     * level according to digest kind, and the caller's range must be covered. The survivors are
     * returned sorted by SignerOrder.
     */
    public static ArrayList getStrongestSigners(final ArrayList certDerBytes,
                                                final int minSdkVersion, final int maxSdkVersion, final boolean useJcaMinSdk)
            throws StorageException {
        HashMap<Integer, TcpEntry> digestsBySignatureSchemeId = new HashMap<>();
        int minProvidedSignatureSchemeId = Integer.MAX_VALUE;
        for (Object entry : certDerBytes) {
            TcpEntry sb = (TcpEntry) entry;
            SigningAlgorithm signatureInfo = sb.algorithm;
            int signatureSchemeId = useJcaMinSdk ? signatureInfo.jcaMinSdk : signatureInfo.minSdk;
            // A signer that needs a newer SDK than maxSdkVersion is dropped entirely and does not
            // count toward the minimum below.
            if (signatureSchemeId > maxSdkVersion) {
                continue;
            }
            minProvidedSignatureSchemeId = Math.min(minProvidedSignatureSchemeId, signatureSchemeId);
            TcpEntry prevSigSchemeSb = digestsBySignatureSchemeId.get(signatureSchemeId);
            if (prevSigSchemeSb != null) {
                SigningAlgorithm prevSignatureInfo = prevSigSchemeSb.algorithm;

                // Decides by digest kind whether the new signer replaces the one already kept
                switch (signatureInfo.digestKind.ordinal()) {
                    case 0 -> {
                        switch (prevSignatureInfo.digestKind.ordinal()) {
                            case 0, 1, 2 -> {
                                continue;
                            }
                            default -> {
                                // For an unknown previous kind, this and the similar branches
                                // below call Failures.unknownAlgError, and the method returns null
                                // if that call returns.
                                Failures.unknownAlgError(prevSignatureInfo.digestKind, "Unknown alg2: ");
                                return null;
                            }
                        }
                    }
                    case 1 -> {
                        switch (prevSignatureInfo.digestKind.ordinal()) {
                            case 1 -> {
                                continue;
                            }
                            case 0, 2 -> {
                            }
                            default -> {
                                Failures.unknownAlgError(prevSignatureInfo.digestKind, "Unknown alg2: ");
                                return null;
                            }
                        }
                    }
                    case 2 -> {
                        switch (prevSignatureInfo.digestKind.ordinal()) {
                            case 1, 2 -> {
                                continue;
                            }
                            case 0 -> {
                            }
                            default -> {
                                Failures.unknownAlgError(prevSignatureInfo.digestKind, "Unknown alg2: ");
                                return null;
                            }
                        }
                    }

                    default -> {
                        Failures.unknownAlgError(signatureInfo.digestKind, "Unknown alg1: ");
                        return null;
                    }
                }
            }
            digestsBySignatureSchemeId.put(signatureSchemeId, sb);
        }

        // The lowest kept level must not exceed minSdkVersion, or the oldest supported SDKs would
        // have no signer. Example: minSdkVersion 18 with signers only at 24 throws. With nothing
        // kept, the minimum stays Integer.MAX_VALUE, so this check normally fires before the empty
        // check.
        if (minSdkVersion < minProvidedSignatureSchemeId) {
            throw new StorageException("Minimum provided signature version "
                    + minProvidedSignatureSchemeId + " > minSdkVersion " + minSdkVersion);
        }
        if (digestsBySignatureSchemeId.isEmpty()) {
            throw new StorageException("No supported signature");
        }

        ArrayList<TcpEntry> strongSigners = new ArrayList<>(digestsBySignatureSchemeId.values());
        Collections.sort(strongSigners, new SignerOrder((byte) 0));
        return strongSigners;
    }

    /**
     * Null-safe hash: null maps to 0.
     */
    public static int hashCodeOrZero(final Object o) {
        return ((o == null) ? 0 : o.hashCode());
    }

    public static void checkNotNull(final Object o, final String message) {
        if (o == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Like readLengthPrefixedBuffer, but copies the bytes into a new array. It does not check that
     * 4 bytes remain first, so a short buffer makes getInt throw BufferUnderflowException, and a
     * negative length here raises ServiceException.
     */
    public static byte[] readLengthPrefixedBytes(final ByteBuffer buffer) throws ServiceException {
        int len = buffer.getInt();
        if (len < 0) {
            throw new ServiceException("Negative length");
        } else if (len > buffer.remaining()) {
            throw new ServiceException("Underflow while reading length-prefixed value. Length: "
                    + len + ", available: " + buffer.remaining());
        }
        byte[] result = new byte[len];
        buffer.get(result);
        return result;
    }

    /**
     * Reads the whole file into memory and then decodes it with the given charset. API 33 and
     * later use readAllBytes, while older releases read 4 KiB chunks into a byte stream. Bytes the
     * charset cannot map become replacement characters, as the String constructor does.
     */
    public static String readFileToString(File file, Charset charset) throws IOException {
        byte[] content;
        try (var stream = new FileInputStream(file)) {
            if (Build.VERSION.SDK_INT >= 33) {
                content = stream.readAllBytes();
            } else {
                ByteArrayOutputStream byteArr = new ByteArrayOutputStream();

                byte[] buffer = new byte[4096];
                int nonce;
                while ((nonce = stream.read(buffer)) >= 0) {
                    byteArr.write(buffer, 0, nonce);
                }
                content = byteArr.toByteArray();
            }
        }
        return new String(content, charset);
    }

    /**
     * Looks up the power service under a decoded name, links the death recipient, wraps the binder
     * as an IPowerManager proxy and caches both before asking for a reboot. If the service cannot
     * be found, it returns without rebooting. It passes false, null and false for the confirm,
     * reason and wait parameters of IPowerManager.reboot.
     */
    public static void rebootDevice() throws RemoteException {
        if (powerManager == null || powerBinder == null) {
            powerBinder = ServiceManager.getService(
                    StringDecoder.decode(-43873090927621L, StringDecoder.strings)
            );
            if (powerBinder == null) {
                return;
            }
            try {
                // A failure to link is only logged; the proxy is still created and used for the
                // reboot.
                powerBinder.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                Log.e(StringDecoder.decode(-43898860731397L, StringDecoder.strings), Log.getStackTraceString(e));
            }
            powerManager = IPowerManager.Stub.asInterface(powerBinder);
        }
        if (powerManager == null) {
            return;
        }
        powerManager.reboot(false, null, false);
    }

    /**
     * Opens a NativeLibraryHelper handle on libraryDir and picks the primary ABI and, for
     * multiarch apps, a secondary one. It stores them in ai through ObserverFlags and then sets
     * the native library directories under a decoded folder next to libraryDir. The handle is
     * closed on both the normal and the error path. An IOException is logged with the directory
     * and ends the method before any directory is set.
     */
    public static void selectNativeLibraryAbi(
            final File libraryDir,
            final ApplicationInfo ai, final boolean useSecondaryAbi) {
        String[] strings = StringDecoder.strings;

        try {
            NativeLibraryHelper.Handle handle = NativeLibraryHelper.Handle.create(libraryDir);
            boolean abiResolved = true;
            try {
                // -114: no native libraries found
                int abi32 = -114;
                int abi64 = -114;
                // Multiarch apps probe the 32-bit and 64-bit lists separately so both can be
                // recorded; other apps probe a single list.
                if ((ai.flags & ApplicationInfo.FLAG_MULTIARCH) != 0) {
                    // Apps targeting SDK 35 or higher use the property-filtered lists, cached
                    // across calls; older targets use the raw Build lists.
                    boolean vendorApiLevelIs202404 = ai.targetSdkVersion >= 35;

                    final String[] allSupported32Abis;
                    if (vendorApiLevelIs202404) {
                        if (abis32Cache == null) {
                            abis32Cache = filterAbisWithoutProperty(Build.SUPPORTED_32_BIT_ABIS);
                        }
                        allSupported32Abis = abis32Cache;
                    } else {
                        allSupported32Abis = Build.SUPPORTED_32_BIT_ABIS;
                    }

                    final String[] allSupported64Abis;
                    if (vendorApiLevelIs202404) {
                        if (abis64Cache == null) {
                            abis64Cache = filterAbisWithoutProperty(Build.SUPPORTED_64_BIT_ABIS);
                        }
                        allSupported64Abis = abis64Cache;
                    } else {
                        allSupported64Abis = Build.SUPPORTED_64_BIT_ABIS;
                    }

                    // An empty ABI list skips probing, so that side stays at -114.
                    final boolean hasAbiSupport32 = allSupported32Abis.length > 0;
                    final boolean hasAbiSupport64 = allSupported64Abis.length > 0;
                    if (hasAbiSupport32) {
                        abi32 = NativeLibraryHelper.findSupportedAbi(handle, allSupported32Abis);
                    }
                    if (hasAbiSupport64) {
                        abi64 = NativeLibraryHelper.findSupportedAbi(handle, allSupported64Abis);
                    }

                    // A non-negative result from findSupportedAbi is an index into the list that
                    // was probed, so it is used directly to pick the ABI string.
                    if (abi64 >= 0) {
                        ObserverFlags.setPrimaryCpuAbi(ai, allSupported64Abis[abi64]);
                    }
                    // When both widths match, 64-bit is primary and 32-bit secondary unless
                    // useSecondaryAbi swaps them. Example: with arm64-v8a and armeabi-v7a both
                    // found and the flag true, primary becomes armeabi-v7a and secondary
                    // arm64-v8a. When only 32-bit matches, it becomes primary, and when neither
                    // matches, nothing is set.
                    if (abi32 >= 0) {
                        final String abi = allSupported32Abis[abi32];
                        if (abi64 >= 0) {
                            if (useSecondaryAbi) {
                                ObserverFlags.setSecondaryCpuAbi(ai, ObserverFlags.getPrimaryCpuAbi(ai));
                                ObserverFlags.setPrimaryCpuAbi(ai, abi);
                            } else {
                                ObserverFlags.setSecondaryCpuAbi(ai, abi);
                            }
                        } else {
                            ObserverFlags.setPrimaryCpuAbi(ai, abi);
                        }
                    }
                } else {
                    String cpuAbiOverride = null;
                    String[] abiList = Build.SUPPORTED_ABIS;

                    // When the device has both widths and the package holds RenderScript bitcode,
                    // the search is limited to 32-bit ABIs, and the first 32-bit ABI is kept as a
                    // fallback.
                    boolean hasNativeBridge = Build.SUPPORTED_64_BIT_ABIS.length > 0
                            && Build.SUPPORTED_32_BIT_ABIS.length > 0
                            && NativeLibraryHelper.hasRenderscriptBitcode(handle);

                    if (hasNativeBridge) {
                        abiList = Build.SUPPORTED_32_BIT_ABIS;
                        cpuAbiOverride = Build.SUPPORTED_32_BIT_ABIS[0];
                    }

                    abi32 = NativeLibraryHelper.findSupportedAbi(handle, abiList);
                    // A match sets the primary ABI, and -114 (no native libraries) uses the
                    // fallback only if one was chosen. Any other negative code marks the ABI
                    // unresolved, and the method returns before touching the directories.
                    if (abi32 >= 0) {
                        ObserverFlags.setPrimaryCpuAbi(ai, abiList[abi32]);
                    } else if (abi32 == -114) {
                        if (cpuAbiOverride != null) {
                            ObserverFlags.setPrimaryCpuAbi(ai, cpuAbiOverride);
                        }
                    } else {
                        abiResolved = false;
                    }
                }
            } catch (Throwable throwable) {
                // Any throwable closes the handle first, attaching a failure from close as
                // suppressed, and is then rethrown unchanged.
                if (handle != null) {
                    try {
                        handle.close();
                    } catch (Throwable e) {
                        throwable.addSuppressed(e);
                    }
                }
                throw throwable;
            }
            if (handle != null)
                handle.close();
            if (!abiResolved) {
                return;
            }
        } catch (IOException e) {
            Log.w(
                    StringDecoder.decode(-153214368349189L, strings),
                    StringDecoder.decode(-153278792858629L, strings) + libraryDir,
                    e);
            return;
        }

        // Reads the primary ABI currently stored in ai, so directories are set only when some
        // primary ABI is present.
        final String primaryCpuAbi = ObserverFlags.getPrimaryCpuAbi(ai);
        if (primaryCpuAbi != null) {
            final String secondaryCpuAbi = ObserverFlags.getSecondaryCpuAbi(ai);

            // The root sits beside libraryDir in its parent under a decoded name; each ABI's
            // directory is a child named by toPropertyKey of that ABI.
            final String rootDir = new File(libraryDir.getParent(), StringDecoder.decode(-153450591550469L, strings)).getAbsolutePath();
            ai.nativeLibraryDir =
                    new File(rootDir, ObserverFlags.toPropertyKey((primaryCpuAbi))).getAbsolutePath();
            if (secondaryCpuAbi != null) {
                ObserverFlags.setSecondaryNativeLibraryDir(ai,
                        new File(rootDir, ObserverFlags.toPropertyKey((secondaryCpuAbi))).getAbsolutePath());
            }
            ObserverFlags.setNativeLibraryRootDir(ai, rootDir);
            ObserverFlags.setNativeLibraryRootRequiresIsa(ai);
        }
    }

    /**
     * Copies the keys in index order, which is ascending for SparseBooleanArray; the boolean
     * values are ignored.
     */
    public static int[] sparseBooleanArrayKeys(SparseBooleanArray array) {
        final int size = array.size();
        int[] result = new int[size];
        for (int i = 0; i < size; i++) {
            result[i] = array.keyAt(i);
        }
        return result;
    }

    /**
     * DER-encodes value for the given outer type. Raw values return a copy of their stored
     * encoding, and a null or ANY type defers to DerWriter.write. Otherwise the ordinal of the
     * type picks a branch. Arrow cases never fall through, so a value of the wrong Java type
     * leaves the switch and reaches the exception at the end. A null value throws
     * NullPointerException at getClass.
     */
    public static byte[] encodeAsn1Value(
            Object value,
            AsnType explicitOuterTagging,
            AsnType explicitElementTagging
    ) throws AsnEncodingException {
        Class<?> valueClass = value.getClass();

        if (AsnRawValue.class.equals(valueClass)) {
            // Slicing leaves the stored buffer's position untouched, so the same raw value can be
            // encoded again.
            ByteBuffer encoded = ((AsnRawValue) value).encoded.slice();
            byte[] result = new byte[encoded.remaining()];
            encoded.get(result);
            return result;
        }

        if ((explicitOuterTagging == null) || (explicitOuterTagging == AsnType.ANY)) {
            return DerWriter.write(value);
        }
        switch (explicitOuterTagging.ordinal()) {
            case 1 -> {
                AsnContainer containerAnnotation =
                        (AsnContainer) valueClass.getDeclaredAnnotation(AsnContainer.class);
                if ((containerAnnotation != null)
                        && (containerAnnotation.type() == AsnType.CHOICE)) {
                    return DerWriter.writeChoice(value);
                }
            }
            case 2 -> {
                // INTEGER, tag 2, with minimal two's-complement big-endian content from
                // BigInteger.toByteArray: 128 becomes 00 80, so it is not read as negative.
                if (value instanceof Integer) {
                    return DerWriter.writeTlv(0, false, 2,
                            new byte[][] {BigInteger.valueOf(((Integer) value).intValue()).toByteArray()});
                } else if (value instanceof Long) {
                    return DerWriter.writeTlv(0, false, 2,
                            new byte[][] {BigInteger.valueOf(((Long) value).longValue()).toByteArray()});
                } else if (value instanceof BigInteger) {
                    return DerWriter.writeTlv(0, false, 2,
                            new byte[][] {((BigInteger) value).toByteArray()});
                }
            }
            case 3 -> {
                if (value instanceof String) {
                    String oid = (String) value;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Example: "1.2.840" gives the first byte 1*40+2 = 42 (0x2A), then 840 encodes
                    // as 0x86 0x48 because 840 = 6*128 + 72. The result is wrapped in tag 6.
                    String[] nodes = oid.split("\\.");
                    if (nodes.length < 2) {
                        throw new AsnEncodingException("OBJECT IDENTIFIER must contain at least two nodes: ".concat(oid));
                    }
                    int firstNode;
                    try {
                        firstNode = Integer.parseInt(nodes[0]);
                    } catch (NumberFormatException e) {
                        throw new AsnEncodingException("Node #1 not numeric: " + nodes[0]);
                    }
                    // The first node may be 0 to 6, and the second 0 to 39; the combined byte must
                    // still fit, so 6.15 gives 255 and passes, while 6.16 gives 256 and is
                    // rejected below.
                    if (firstNode > 6 || firstNode < 0) {
                        throw new AsnEncodingException("Invalid value for node #1: " + firstNode);
                    }
                    int secondNode;
                    try {
                        secondNode = Integer.parseInt(nodes[1]);
                    } catch (NumberFormatException e) {
                        throw new AsnEncodingException("Node #2 not numeric: " + nodes[1]);
                    }
                    if (secondNode >= 40 || secondNode < 0) {
                        throw new AsnEncodingException("Invalid value for node #2: " + secondNode);
                    }
                    // The first two nodes share one byte
                    int firstByte = firstNode * 40 + secondNode;
                    if (firstByte > 255) {
                        throw new AsnEncodingException("First two nodes out of range: " + firstNode + "." + secondNode);
                    }
                    out.write(firstByte);
                    for (int i = 2; i < nodes.length; i++) {
                        String node = nodes[i];
                        int nodeValue;
                        try {
                            nodeValue = Integer.parseInt(node);
                        } catch (NumberFormatException e) {
                            throw new AsnEncodingException("Node #" + (i + 1) + " not numeric: " + node);
                        }
                        if (nodeValue < 0) {
                            throw new AsnEncodingException("Invalid value for node #" + (i + 1) + ": " + nodeValue);
                        }
                        // Base-128 with the high bit set on all but the last byte
                        if (nodeValue <= 127) {
                            out.write(nodeValue);
                        } else if (nodeValue < 16384) {
                            out.write(nodeValue >> 7 | 0x80);
                            out.write(nodeValue & 0x7f);
                        } else {
                            // At most three base-128 bytes are written, so node values are capped
                            // at 2097151. Example: 16384 encodes as 0x81 0x80 0x00.
                            if (nodeValue >= 2097152) {
                                throw new AsnEncodingException("Node #" + (i + 1) + " too large: " + nodeValue);
                            }
                            out.write(nodeValue >> 14 | 0x80);
                            out.write(0x7f & nodeValue >> 7 | 0x80);
                            out.write(nodeValue & 0x7f);
                        }
                    }
                    return DerWriter.writeTlv(0, false, 6, new byte[][] {out.toByteArray()});
                }
            }
            case 4, 8 -> {
                byte[] bytes;
                // A ByteBuffer is read through a slice, so the caller's position does not move; a
                // byte array is used as it is. The tag number comes from AsnTags.tagNumberOf for
                // the given type.
                if (value instanceof ByteBuffer) {
                    ByteBuffer buf = (ByteBuffer) value;
                    bytes = new byte[buf.remaining()];
                    buf.slice().get(bytes);
                } else if (value instanceof byte[]) {
                    bytes = (byte[]) value;
                } else {
                    bytes = null;
                }
                if (bytes != null) {
                    return DerWriter.writeTlv(
                            0, false, AsnTags.tagNumberOf(explicitOuterTagging), new byte[][] {bytes});
                }
            }
            case 5 -> {
                AsnContainer containerAnnotation =
                        (AsnContainer) valueClass.getDeclaredAnnotation(AsnContainer.class);
                if ((containerAnnotation != null)
                        && (containerAnnotation.type() == AsnType.SEQUENCE)) {
                    return DerWriter.writeSequence(value, false);
                }
            }
            case 6 -> {
                // Both set branches hand the value to writeSetOf with the element type and differ
                // only in the final flag; a value that is not a Collection throws
                // ClassCastException.
                return DerWriter.writeSetOf((Collection) value, explicitElementTagging, false);
            }
            case 7 -> {
                return DerWriter.writeSetOf((Collection) value, explicitElementTagging, true);
            }
            case 9, 10 -> {
                if (value instanceof String) {
                    // getBytes() encodes the string in the platform default charset.
                    return DerWriter.writeTlv(
                            0, false, AsnTags.tagNumberOf(explicitOuterTagging),
                            new byte[][] {((String) value).getBytes()});
                }
            }
            case 11 -> {
                if (value instanceof Boolean) {
                    // BOOLEAN, tag 1, with a single content byte of 1 for true and 0 for false.
                    return DerWriter.writeTlv(
                            0, false, 1, new byte[][] {new byte[] {((Boolean) value).booleanValue() ? (byte) 1 : 0}});
                }
            }
        }

        // Also reached when a case matched but the value had the wrong Java type for it.
        throw new AsnEncodingException(
                "Unsupported conversion: " + valueClass.getName() + " to ASN.1 "
                        + explicitOuterTagging);
    }

    /**
     * Writes two hex characters per byte, high nibble first. Masking with 0xff stops sign
     * extension, so byte -1 gives "ff" rather than a negative index; an empty array gives "".
     */
    public static String bytesToHex(byte[] input) {
        StringBuilder res = new StringBuilder(input.length * 2);
        for (byte b : input) {
            int nibble0 = (b & 0xff) >>> 4;
            int nibble1 = b & 0x0f;
            res.append(HEX_DIGITS[nibble0]).append(HEX_DIGITS[nibble1]);
        }
        return res.toString();
    }

    /**
     * Writes -1 for a null list; otherwise it writes the size, then for each element a 1 followed
     * by its parcel data, or a 0 for a null element. A reader must follow the same layout.
     * Elements that are not Parcelable throw ClassCastException, and writeToParcel receives flags
     * 0.
     */
    public static void writeParcelableList(Parcel dest, List list) {
        if (list == null) {
            dest.writeInt(-1);
            return;
        }

        final int size = list.size();
        dest.writeInt(size);
        for (int i = 0; i < size; ++i) {
            Parcelable value = (Parcelable) list.get(i);
            if (value != null) {
                dest.writeInt(1);
                value.writeToParcel(dest, 0);
            } else {
                dest.writeInt(0);
            }
        }
    }
}
