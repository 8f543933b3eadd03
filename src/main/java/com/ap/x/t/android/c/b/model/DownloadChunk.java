package com.ap.x.t.android.c.b.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One byte range of a task's file, stored as a "downloadChunk" row under the task's _id. A host
 * chunk may be split into sub-chunks, which are stored as rows of their own with the host's index
 * in hostChunkIndex (-1 for a host chunk).
 */
public final class DownloadChunk implements Parcelable {
    public int id;
    public int chunkIndex;
    public long startOffset;
    public long curOffset;
    public long endOffset;
    public long chunkContentLen;
    public int hostChunkIndex = -1;
    public List<DownloadChunk> subChunks;
    /** Slot counter used while binding this chunk to a statement. */
    public int bindIndex;

    public DownloadChunk() {
    }

    public DownloadChunk(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        chunkIndex = cursor.getInt(cursor.getColumnIndex("chunkIndex"));
        startOffset = cursor.getLong(cursor.getColumnIndex("startOffset"));
        curOffset = cursor.getLong(cursor.getColumnIndex("curOffset"));
        endOffset = cursor.getLong(cursor.getColumnIndex("endOffset"));
        chunkContentLen = cursor.getLong(cursor.getColumnIndex("chunkContentLen"));
        hostChunkIndex = cursor.getInt(cursor.getColumnIndex("hostChunkIndex"));
    }

    public long getCurOffset() {
        return curOffset;
    }

    public int getHostChunkIndex() {
        return hostChunkIndex;
    }

    public boolean hasSubChunks() {
        return subChunks != null && !subChunks.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(chunkIndex);
        dest.writeLong(startOffset);
        dest.writeLong(curOffset);
        dest.writeLong(endOffset);
        dest.writeLong(chunkContentLen);
        dest.writeInt(hostChunkIndex);
        dest.writeTypedList(subChunks);
    }

    public static final Creator<DownloadChunk> CREATOR = new Creator<DownloadChunk>() {
        @Override
        public DownloadChunk createFromParcel(Parcel in) {
            DownloadChunk chunk = new DownloadChunk();
            chunk.id = in.readInt();
            chunk.chunkIndex = in.readInt();
            chunk.startOffset = in.readLong();
            chunk.curOffset = in.readLong();
            chunk.endOffset = in.readLong();
            chunk.chunkContentLen = in.readLong();
            chunk.hostChunkIndex = in.readInt();
            chunk.subChunks = in.createTypedArrayList(CREATOR);
            return chunk;
        }

        @Override
        public DownloadChunk[] newArray(int size) {
            return new DownloadChunk[size];
        }
    };
}
