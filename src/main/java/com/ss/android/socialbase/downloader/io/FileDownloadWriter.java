/*
 * Writes downloaded chunks into the save file starting at the current progress offset, and reports
 * the size of each chunk to the progress listener. The constructor opens and positions the output
 * stream first, then builds a ChunkWriter over the buffer source and passes this writer to it.
 * Writing, flushing, syncing and closing all act on that one stream.
 */
package com.ss.android.socialbase.downloader.io;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.settings.DownloadSetting;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadOutputStream;

import java.io.Closeable;
import java.io.IOException;
import java.io.SyncFailedException;

class FileDownloadWriter implements StreamWriter {

    private final ProgressListener progress;
    private final DownloadOutputStream output;
    private final StreamWriter delegate;

    public FileDownloadWriter(DownloadInfo info, BufferSource source, ProgressListener progress) throws BaseException {
        this.progress = progress;
        // The stream is opened before the ChunkWriter is built, so it already exists when this
        // writer is handed over.
        output = createOutput(info, progress);
        this.delegate = new ChunkWriter(source, this);
    }

    private DownloadOutputStream createOutput(DownloadInfo info, ProgressListener progress) throws BaseException {
        // When no "flush_buffer_size_byte" setting exists for this download id, -1 is passed on to
        // obtainOutputStream.
        int flushBufferSize = DownloadSetting.obtain(info.getId()).optInt("flush_buffer_size_byte", -1);
        DownloadOutputStream stream = DownloadUtils.obtainOutputStream(info.getSavePath(), info.getName(), flushBufferSize);
        // Seeking to the saved offset lets a resumed download append after bytes already on disk.
        // If the seek fails, the stream is closed, the constructor throws code 1054 and no writer is created.
        try {
            //定位到当前进度对应的文件位置。
            stream.seek(progress.getCurrentOffset());
        } catch (IOException e) {
            DownloadUtils.safeClose(new Closeable[]{stream});
            throw new BaseException(1054, e);
        }
        return stream;
    }

    public StreamWriter getDelegate() {
        return delegate;
    }

    public void flush() throws IOException {
        output.flush();
    }

    @Override
    public void write(WriteChunk chunk) throws IOException {
        output.write(chunk.data, 0, chunk.size);
        // Progress advances only after the write returns, so a write that throws never counts its
        // bytes.
        progress.onBytesWritten(chunk.size);
    }

    public void sync() throws SyncFailedException {
        output.sync();
    }

    public void close() {
        DownloadUtils.safeClose(new Closeable[]{output});
    }

    public ProgressListener getProgress() {
        return progress;
    }
}
