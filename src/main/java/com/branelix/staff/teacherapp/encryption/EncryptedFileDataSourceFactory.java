/*
 * Supplies ExoPlayer with data sources that decrypt a local file as it is read. createDataSource
 * builds a fresh source and attaches the optional listener. open lines up the file and the cipher
 * counter on the requested byte, read decrypts chunks straight into the player's buffer while
 * counting down bytesRemaining, and close releases the file. Every source from one factory uses
 * the one Cipher passed in, which each open initialises again.
 */
package com.branelix.staff.teacherapp.encryption;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Plays the downloaded videos, which VideoLearningActivity stores encrypted with AES/CTR/NoPadding
 * (its fixed key, and the same bytes as IV, counter starting at the IV for byte 0). Each source
 * decrypts a local file from any position: the counter is moved to the 16-byte block of that
 * position and the bytes before it in the block are skipped.
 */
public class EncryptedFileDataSourceFactory implements DataSource.Factory {
    private final Cipher cipher;
    private final SecretKeySpec key;
    private final IvParameterSpec iv;
    private final TransferListener listener;

    public EncryptedFileDataSourceFactory(Cipher cipher, SecretKeySpec key, IvParameterSpec iv, TransferListener listener) {
        this.cipher = cipher;
        this.key = key;
        this.iv = iv;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        EncryptedFileDataSource source = new EncryptedFileDataSource();
        if (listener != null) {
            source.addTransferListener(listener);
        }
        return source;
    }

    private class EncryptedFileDataSource extends BaseDataSource {
        private RandomAccessFile file;
        private Uri uri;
        private long bytesRemaining;
        private boolean opened;

        EncryptedFileDataSource() {
            // false marks the source as not a network source for transfer reporting.
            super(false);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            transferInitializing(dataSpec);
            file = new RandomAccessFile(uri.getPath(), "r");
            // Counter mode works in 16-byte blocks, so a start at byte 1000 lies in block 62,
            // which begins at byte 992.
            long block = dataSpec.position / 16;
            // The IV is read as an unsigned number and the block index is added, so the cipher
            // starts at the counter value that block was encrypted with.
            byte[] counter = new BigInteger(1, iv.getIV()).add(BigInteger.valueOf(block)).toByteArray();
            byte[] counter16 = new byte[16];
            // toByteArray can return fewer than 16 bytes, or 17 with a sign or carry byte; copying
            // only the low n bytes, right-aligned, always yields a 16-byte counter.
            int n = Math.min(16, counter.length);
            System.arraycopy(counter, counter.length - n, counter16, 16 - n, n);
            try {
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(counter16));
            } catch (Exception e) {
                throw new IOException(e);
            }
            file.seek(block * 16);
            // With position 1000 the skip is 8: those bytes are read and run through the cipher
            // only to advance the keystream, and their output is dropped.
            int skip = (int) (dataSpec.position % 16);
            if (skip > 0) {
                byte[] head = new byte[skip];
                file.readFully(head);
                cipher.update(head);
            }
            // With no requested length, the rest of the file from the position is served.
            bytesRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : file.length() - dataSpec.position;
            opened = true;
            transferStarted(dataSpec);
            return bytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (readLength == 0) {
                return 0;
            }
            if (bytesRemaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            // Never asks for more than remains, so an open with a set length stops there.
            byte[] in = new byte[(int) Math.min(readLength, bytesRemaining)];
            int read = file.read(in);
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            int count;
            try {
                // Decrypts into the caller's buffer at offset; in counter mode the output is as
                // long as the input.
                count = cipher.update(in, 0, read, buffer, offset);
            } catch (Exception e) {
                throw new IOException(e);
            }
            bytesRemaining -= count;
            bytesTransferred(count);
            return count;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            uri = null;
            try {
                if (file != null) {
                    file.close();
                }
            } finally {
                file = null;
                if (opened) {
                    opened = false;
                    transferEnded();
                }
            }
        }
    }
}
