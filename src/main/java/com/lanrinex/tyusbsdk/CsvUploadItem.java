/*
 * Holds the arguments of one CSV upload so it can be run later; the constructor sets all four
 * public fields as given.
 */
package com.lanrinex.tyusbsdk;

// 等待权限时暂存的一次CSV上传
public class CsvUploadItem {
    public String uid;
    public TYUsbDeviceActivity.OssInterface ossInterface;
    public String csv; // 本地文件路径
    public String fileName;

    public CsvUploadItem(String uid, TYUsbDeviceActivity.OssInterface ossInterface, String csv, String fileName) {
        this.uid = uid;
        this.ossInterface = ossInterface;
        this.csv = csv;
        this.fileName = fileName;
    }
}
