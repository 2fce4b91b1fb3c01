package com.ralvalor.autoupdate;

/**
 * @description:自动更新
 */
public interface UpdateListener {


    //检查版本更新之前
    void handlePreCheck();

    //app版本升级失败
    void handleError(String message);

    //已是最新版本
    void handleNoVersion();

    //有新版本需要升级
    void handleHasVersion(AutoUpdate autoUpdate, String version, String message, String downloadUrl);

    //下载app之前
    void handlePreUpdate();

    //下载进度更新回调
    void handleProgressUpdate(String url, int progress);

    //下载完成
    void handleUpdateSuccess();

    //删除数据库
    void deleteDataBase(String dataBase);

}
