package com.mivaro.snmessenger.log;

/**
 * <br>功能简述:
 * 　　 获取Log文件，便于调试。<br>
 */
public class LogThief {

    /**
     * 获取SDCard中日志文件列表命令
     */
    public static final String COMMAND_GETLOGLIST = "*#getLogList#*";

    /**
     * 对接收到的信号进行匹配处理
     *
     * @param cmd 命令字符串
     * @return 是否匹配
     */
    public static boolean matchGetList(String cmd) {
        // An exact, case-sensitive match. cmd must not be null.
        return cmd.equals(COMMAND_GETLOGLIST);
    }

    /**
     * 获取指定日志文件
     */
    public static final String COMMAND_GETLOG = "*#getLog#*";

    /**
     * 获取SDCard中指定日志文件
     */
    public static class Getter {
    }

    /**
     * 发送来自网络的内容
     */
    public static class Sender {
        /**
         * 网络指令：获取服务器日志文件列表
         * @param cmd 命令字符串
         */
        public static void getList(String cmd) {
            LogThief.matchGetList(cmd);
        }
    }
}
