package com.ap.x.t.d.fileio;

import java.io.File;

/**
 * 文件返回回调
 *
 */
public interface FileListener {
    /**
     * Accept void.
     *
     * @param file 被读取的文件
     */
    void accept(File file);
}
