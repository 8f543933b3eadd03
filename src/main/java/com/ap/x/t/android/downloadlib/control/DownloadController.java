package com.ap.x.t.android.downloadlib.control;

import com.ap.x.t.android.api.download.model.AdConfig;
import com.ap.x.t.android.api.download.model.AdListener;
import com.ap.x.t.android.api.download.model.DownloadAd;
import com.ap.x.t.android.api.download.model.DownloadStrategy;

/**
 * Setters return the same controller so calls can be chained. In DownloadManager a model must be
 * added before start() or resume(), and removing the last listener stops status delivery and
 * records the stop time.
 */
public interface DownloadController {
    /**
     * 添加广告监听器
     *
     * @param listenerId 监听器标识
     * @param listener   广告监听器
     * @return 此DownloadController本身
     */
    DownloadController addListener(int listenerId, AdListener listener);

    /**
     * 删除广告监听器
     * @param listenerId 监听器标识，0 表示全部
     * @return 是否已没有任何监听器
     */
    boolean removeListener(int listenerId);

    /**
     * 广告下载策略
     * @param strategy 广告下载策略
     * @return 此DownloadController本身
     */
    DownloadController setStrategy(DownloadStrategy strategy);


    /**
     * 下载任务设置
     * @param handler 下载任务设置
     * @return 此DownloadController本身
     */
    DownloadController setHandler(AdConfig handler);

    /**
     * 广告下载模型
     * @param model 广告下载模型
     * @return 此DownloadController本身
     */
    DownloadController addModel(DownloadAd model);

    /**
     * 开始查询下载信息并接收状态
     */
    void start();

    /**
     * 执行下载操作
     */
    void resume();

    /**
     * 交由任务管理器处理当前下载任务
     */
    void install();

    /**
     * 是否正在接收下载状态
     * @return bool
     */
    boolean isRunning();

    /**
     * 清空所有监听器的时间
     * @return long 时间戳
     */
    long getStopTime();
}
