// Stand-in for the iQIYI QiLin conversion SDK's parameters (outside SDK, not shipped with this project).
package com.iqiyi.qilin.trans;

public class TransParam {

    public enum LogLevel {
        LOG_DEBUG
    }
}
