/*
 * Provides static helpers for the client's UI text: turning numeric server error codes into
 * Chinese messages through the shared AppState.dataCache map, clipping a string to a fixed pixel
 * width, and adding or removing menu items chosen by a numeric index. getErrorText can only
 * resolve a code after registerErrorMessages, or other code, has put it in the cache. truncateText
 * builds one Paint lazily and keeps it in a static field for later calls. The menu helpers map
 * index numbers to a title and icon. Fixed item ids 999, 1000 and 1001 let items be found later,
 * and removeSessionMenuItem deletes the item with id 999.
 */
package com.velvozo.protocol;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.Menu;

import com.mellefen.ui.R;
import com.mellefen.ui.AppState;

import java.io.File;

/**
 * 提示文字、错误码和菜单项的工具方法
 * 
 */
public final class MessageUtils {
    /**
     * Created on the first truncateText call and reused afterwards. Its text size of 18 is the
     * scale at which the 210-pixel limit is measured.
     */
    private static Paint textPaint;
    public static int messageCount = 0;
    /**
     * Three prompt texts, each telling the user they are being woken and asking them to come
     * online. final fixes only the array reference; the elements can still be reassigned.
     */
    public static final String[] alertMessages = {"市政府应急通讯正在唤醒您，请您上线",
                                                   "您的烽信好友正在烽信系统唤醒您，请您上线",
                                                   "蓝海科技正在唤醒您，请您上线"};

    /**
     * Looks the text up under the decimal string of the code, because registerErrorMessages stores
     * keys such as "5107". A negative code becomes a key like "-1", which is never registered
     * here.
     */
    public static String getErrorText(int code) {
        String s = String.valueOf(code);
        // The cast assumes the value stored under a numeric key is a String. Any other object type
        // stored there would throw ClassCastException.
        String txt = (String) AppState.dataCache.get(s);
        // A missing entry, the literal text "null", or an empty text counts as unknown. So an
        // unregistered code such as 7000 returns 未知错误(7000), while 6385 returns 未找到.
        if (txt == null || txt.equals("null") || txt.length() == 0) {
            return "未知错误(" + code + ")";
        }
        return txt;
    }

    /**
     * 按文字宽度截取字符
     * 
     * @param msg String
     * @return String
     */
    public static String truncateText(String msg) {
        // Lazy setup: the Paint is configured once, so every later call measures with the same
        // size and stroke.
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setStrokeWidth(2);
            textPaint.setTextSize(18);
        }
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setStrokeWidth(2);
            textPaint.setTextSize(18);
        }
        // measureText returns a float pixel width. The cast to int drops the fraction, so a width
        // of 210.7 counts as 210 and is not clipped.
        int w = (int) textPaint.measureText(msg);
        // Strings whose whole width fits within 210 pixels are returned unchanged. Only wider ones
        // go through the per-character search.
        if (w > 210) {
            int i = 0;
            int total = msg.length();
            // After the loop, i is the number of leading characters whose combined width stays at
            // or under 210. The whole string is wider than 210, so the break is reached no later
            // than the last character.
            while (i < total) {
                if (textPaint == null) {
                    textPaint = new Paint();
                    textPaint.setColor(Color.WHITE);
                    textPaint.setStrokeWidth(2);
                    textPaint.setTextSize(18);
                }
                // Measures the prefix that would include character i (end index i + 1 is
                // exclusive). The first prefix that goes over the limit stops the search without
                // adding that character.
                int ow = (int) textPaint.measureText(msg, 0, i + 1);
                if (ow > 210) {
                    break;
                }
                i++;
            }
            // Example: if each character measured 18 pixels, 11 characters give 198 and 12 give
            // 216, so the first 11 are kept. No ellipsis is added. If the first character alone is
            // wider than 210, the result is an empty string.
            String tmp = msg.substring(0, i);
            return tmp;
        } else {
            return msg;
        }
    }

    /**
     * Fills the shared AppState.dataCache with code-to-text pairs read by getErrorText.
     * put replaces any earlier value for the same key, so calling this again leaves the same
     * texts.
     */
    public static void registerErrorMessages() {
        // Keys are written as plain decimal strings so they match String.valueOf(code) in
        // getErrorText. A key written as "05107" could never be found.
        AppState.dataCache.put("5001", "客户端消息格式错误");// 消息数据错误
        AppState.dataCache.put("5001", "客户端消息格式错误");// 消息数据错误

        AppState.dataCache.put("5103", "主叫用户状态有误");// 主叫用户状态有误
        AppState.dataCache.put("5104", "主叫用户不在线");// 主叫用户不在线
        AppState.dataCache.put("5105", "未知呼叫类型");// 未知呼叫类型
        AppState.dataCache.put("5106", "目标用户不在线");// 目标用户不在线
        AppState.dataCache.put("5107", "目标用户忙");// 目标用户忙
        AppState.dataCache.put("5108", "用户不存在");// 用户不存在
        AppState.dataCache.put("5109", "会话信息不存在");// 会话信息不存在
        AppState.dataCache.put("5110", "申请发言权冲突 稍候再试");// 申请发言权冲突
        AppState.dataCache.put("5111", "其它用户正在发言中，请稍后再发言");
        AppState.dataCache.put("5112", "会话中没有用户");// 会话中没有用户
        AppState.dataCache.put("5115", "无效令牌");// 无效令牌
        AppState.dataCache.put("5123", "目标组ID不存在");// 目标组ID不存在
        AppState.dataCache.put("5124", "无用户可以呼叫");// 无用户可以呼叫
        AppState.dataCache.put("5125", "用户对自己呼叫");// 用户对自己呼叫
        AppState.dataCache.put("5126", "目标用户主动拒绝邀请");// 目标用户主动拒绝邀请
        AppState.dataCache.put("5127", "发言被打断");// 发言被打断
        AppState.dataCache.put("5128", "用户级别低(无法抢到发言权)");// 用户级别低(无法抢到发言权)
        AppState.dataCache.put("5129", "语音格式有误");// 语音格式有误
        AppState.dataCache.put("5130", "发言权超时");// 发言权超时
        AppState.dataCache.put("5131", "发言持续时间太长");// 发言持续时间太长
        AppState.dataCache.put("5133", "会话不允许用户加入");// 会话不允许用户加入
        AppState.dataCache.put("5135", "该组已被删除，不能回拔");
        AppState.dataCache.put("5144", "用户不在指定会话中");
        AppState.dataCache.put("5147", "会话忙，请稍后再试");
        AppState.dataCache.put("5153", "发起请求的用户状态有误");// 发起请求的用户状态有误
        AppState.dataCache.put("5154", "无权限加入会话");// 无权限加入会话
        AppState.dataCache.put("5155", "会话被管理中心删除");// 会话被删除
        AppState.dataCache.put("5157", "非多呼会话创建者，权限不足");// 非多呼会话创建者，权限不足
        AppState.dataCache.put("5158", "被邀请用户属于不同根域，权限不足");// 被邀请用户属于不同根域，权限不足

        AppState.dataCache.put("5430", "非在线用户");
        AppState.dataCache.put("5431", "无效在线用户SID");
        AppState.dataCache.put("5432", "发送推送任务失败");
        AppState.dataCache.put("5433", "无效任务ID");
        AppState.dataCache.put("5434", "无效发送任务ID");
        AppState.dataCache.put("5435", "无效传输任务ID");
        AppState.dataCache.put("5436", "无效取消任务类型");
        AppState.dataCache.put("5437", "文件内容校验错");
        AppState.dataCache.put("5438", "读取文件出错");
        AppState.dataCache.put("5439", "写文件出错");
        AppState.dataCache.put("5440", "文件入库出错");
        AppState.dataCache.put("5441", "文件偏移出错");
        AppState.dataCache.put("5698", "服务处理内部错误");

        // 以下是错误提示信息
        AppState.dataCache.put("6001", "非法消息类型");
        // Some texts repeat under different keys, for example 用户不存在 under both 5108 and 6361, so
        // the text alone does not identify the code.
        AppState.dataCache.put("6361", "用户不存在");
        AppState.dataCache.put("6362", "用户已冻结");
        AppState.dataCache.put("6363", "用户密码错误");
        AppState.dataCache.put("6365", "用户权限不够");
        AppState.dataCache.put("6366", "建组用户禁止退出非空用户组");
        AppState.dataCache.put("6367", "用户sid不正确");
        AppState.dataCache.put("6368", "用户不在线");
        AppState.dataCache.put("6369", "用户自建组数目达到最大值");
        AppState.dataCache.put("6371", "用户拒绝邀请");
        AppState.dataCache.put("6372", "用户已添加该联系人");
        AppState.dataCache.put("6373", "用户添加自己为联系人");
        AppState.dataCache.put("6374", "不能修改用户名称或用户邮箱为空");
        AppState.dataCache.put("6375", "该用户已在其他地方登录");
        AppState.dataCache.put("6376", "系统错误");
        AppState.dataCache.put("6380", "不能删除固定组");
        AppState.dataCache.put("6381", "删除组中用户失败");
        AppState.dataCache.put("6382", "联系人列表为空");
        AppState.dataCache.put("6383", "组名不能为空");
        AppState.dataCache.put("6384", "不允许修改");
        AppState.dataCache.put("6385", "未找到");
        AppState.dataCache.put("6386", "串格式错误");
        AppState.dataCache.put("6387", "终端发来的数据有错");
        AppState.dataCache.put("6388", "此操作未启用");
        AppState.dataCache.put("6389", "邮箱重复");
        AppState.dataCache.put("6400", "终端软件和服务器软件不兼容，需升级终端软件版本");

    }

    /**
     * 增加主菜单的项目
     * 
     * @param menu Menu
     * @param index int
     */
    public static void addMainMenuItem(Menu menu, int index) {
        // Each case adds exactly one item. An index with no case, such as 0, 43, 44, 46, 47 or
        // anything above 61, adds nothing and throws nothing.
        switch (index) {
            case 1:
                // The one-argument add gives the item id Menu.NONE (0). Items added this way share
                // that id and can be told apart only by their title.
                menu.add("静音").setIcon(R.drawable.about);
                break;
            case 2:
                menu.add("关于").setIcon(R.drawable.menu_about);
                break;
            case 3:
                menu.add("对讲").setIcon(R.drawable.menu_call);
                break;
            case 4:
                menu.add("设置").setIcon(R.drawable.menu_set);
                break;
            case 5:
                menu.add("唤醒").setIcon(R.drawable.menu_wakeup);
                break;
            case 6:
                menu.add("发起单呼").setIcon(R.drawable.menu_call);
                break;
            case 7:
                menu.add("登出").setIcon(R.drawable.menu_logout);
                break;
            case 8:
                menu.add("刷新").setIcon(R.drawable.menu_refresh);
                break;
            case 9:
                menu.add("确认").setIcon(R.drawable.menu_ok);
                break;
            case 10:
                menu.add("取消").setIcon(R.drawable.menu_returndel);
                break;
            case 11:
                menu.add("返回").setIcon(R.drawable.menu_return);
                break;
            case 12:
                menu.add("退出").setIcon(R.drawable.menu_quit);
                break;
            case 13:
                menu.add("打电话").setIcon(R.drawable.about);
                break;
            case 14:
                menu.add("发短信").setIcon(R.drawable.sendsms);
                break;
            case 15:
                menu.add("创建群组").setIcon(R.drawable.menu_add);
                break;
            case 16:
                menu.add("删除群组").setIcon(R.drawable.menu_returndel);
                break;
            case 17:
                menu.add("退出群组").setIcon(R.drawable.menu_returndel);
                break;
            case 18:
                menu.add("修改备注").setIcon(R.drawable.menu_edit);
                break;
            case 19:
                menu.add("查看群组").setIcon(R.drawable.menu_group);
                break;
            case 20:
                menu.add("退出会话").setIcon(R.drawable.menu_returndel);
                break;
            case 21:
                menu.add("删除记录").setIcon(R.drawable.menu_returndel);
                break;
            case 22:
                menu.add("呼叫记录").setIcon(R.drawable.menu_look_sess);
                break;
            case 23:
                menu.add("添加组员").setIcon(R.drawable.menu_add);
                break;
            case 24:
                menu.add("增加联系人").setIcon(R.drawable.menu_add);
                break;
            case 25:
                menu.add("删除联系人").setIcon(R.drawable.menu_returndel);
                break;
            case 26:
                menu.add("查看联系人").setIcon(R.drawable.menu_look);
                break;
            case 27:
                menu.add("查看联系人").setIcon(R.drawable.menu_look);
                break;
            case 28:
                // Id 999 is the item that removeSessionMenuItem deletes when there is no current
                // session.
                menu.add(0, 999, 0, "查看当前会话").setIcon(R.drawable.menu_sess);
                break;
            case 29:
                menu.add("查看通话记录").setIcon(R.drawable.menu_look_sess);
                break;
            case 30:
                menu.add("组呼在线成员").setIcon(R.drawable.menu_call);
                break;
            case 31:
                menu.add("唤醒离线组员").setIcon(R.drawable.menu_wakeup);
                break;
            case 32:
                menu.add("全部删除").setIcon(R.drawable.menu_del);
                break;
            case 33:
                menu.add("确认").setIcon(R.drawable.menu_saveok);
                break;
            case 34:
                menu.add("返回上一层").setIcon(R.drawable.menu_returndel);
                break;
            case 35:
                menu.add("发送图片").setIcon(R.drawable.sendimg);
                break;
            case 36:
                menu.add("发送文件").setIcon(R.drawable.sendfile);
                break;
            case 37:
                // Cases 37 and 38 both use id 1000, so an id check alone cannot tell mute from
                // unmute. Only the title differs.
                menu.add(0, 1000, 0, "静音").setIcon(R.drawable.menu_sess);
                break;
            case 38:
                menu.add(0, 1000, 0, "取消静音").setIcon(R.drawable.menu_sess);
                break;
            case 39:
                menu.add("拍照图").setIcon(R.drawable.menu_look_sess);
                break;
            case 40:
                menu.add("组建多人会话").setIcon(R.drawable.new_talk);
                break;
            case 41:
                // Id 1001 is also given by addContextMenuItem for its indexes 40 and 41. Index 40
                // here uses the one-argument add and so gets id 0 instead.
                menu.add(0, 1001, 0, "加入多人会话").setIcon(R.drawable.add_talk);
                break;
            case 42:
                menu.add("邀请在线组友").setIcon(R.drawable.add_talk);
                break;
            case 45:
                menu.add("查看会话成员").setIcon(R.drawable.view_talk_user);
                break;
            case 48:
                menu.add("增加会话成员").setIcon(R.drawable.open_folder);
                break;
            case 49:
                menu.add("新建会话").setIcon(R.drawable.new_talk);
                break;
            case 50:
                menu.add("邀请新成员").setIcon(R.drawable.open_folder);
                break;
            case 51:
                menu.add("邀请其他组友").setIcon(R.drawable.add_talk);
                break;
            case 52:
                menu.add("全选").setIcon(R.drawable.menu_add);
                break;
            case 53:
                menu.add("全取消").setIcon(R.drawable.menu_returndel);
                break;
            case 54:
                menu.add("反选").setIcon(R.drawable.menu_returndel);
                break;
            case 55:
                menu.add("清除聊天记录").setIcon(R.drawable.menu_quit);
                break;
            case 56:
                menu.add("多人唤醒").setIcon(R.drawable.warnhint);
                break;
            case 57:
                menu.add("推荐好友").setIcon(R.drawable.open_folder);
                break;
            case 58:
                menu.add("查看记录").setIcon(R.drawable.menu_look);
                break;
            case 59:
                menu.add("搜索好友").setIcon(R.drawable.view_talk_user);
                break;
            case 60:
                menu.add("帮助指引").setIcon(R.drawable.view_talk_user);
                break;
            case 61:
                menu.add("传输管理").setIcon(R.drawable.sendfile);
                break;
        }
    }

    /**
     * 增加上下文菜单项
     * 
     * @param menu Menu
     * @param menuind int
     * @param index int
     */
    public static void addContextMenuItem(Menu menu, int menuind, int index) {
        // Unlike addMainMenuItem, most items take their id from menuind, so the caller picks the
        // id it will later check. An index with no case adds nothing.
        switch (index) {
            case 3:
                menu.add(0, menuind, 0, "对讲").setIcon(R.drawable.menu_call);
                break;
            case 9:
                menu.add(0, menuind, 0, "确认").setIcon(R.drawable.menu_ok);
                break;
            case 10:
                menu.add(0, menuind, 0, "取消").setIcon(R.drawable.menu_return);
                break;
            case 11:
                menu.add(0, menuind, 0, "返回").setIcon(R.drawable.menu_return);
                break;
            case 12:
                menu.add(0, menuind, 0, "退出").setIcon(R.drawable.menu_quit);
                break;
            case 19:
                menu.add(0, menuind, 0, "查看群组").setIcon(R.drawable.menu_group);
                break;
            case 20:
                menu.add(0, menuind, 0, "退出会话").setIcon(R.drawable.menu_returndel);
                break;
            case 21:
                menu.add(0, menuind, 0, "删除记录").setIcon(R.drawable.menu_returndel);
                break;
            case 26:
                menu.add(0, menuind, 0, "查看联系人").setIcon(R.drawable.menu_look);
                break;
            case 29:
                menu.add(0, menuind, 0, "查看通话记录").setIcon(R.drawable.menu_look_sess);
                break;
            case 46:
                // Index 46 has a case only in this method. addMainMenuItem ignores it.
                menu.add(0, menuind, 0, "安装").setIcon(R.drawable.menu_setup);
                break;
            case 40:
                // Indexes 40 and 41 ignore menuind and always use id 1001, so two such items in
                // one menu share that id.
                menu.add(0, 1001, 0, "组建多人会话").setIcon(R.drawable.new_talk);
                break;
            case 41:
                menu.add(0, 1001, 0, "加入多人会话").setIcon(R.drawable.add_talk);
                break;
            case 42:
                menu.add(0, menuind, 0, "邀请在线组友").setIcon(R.drawable.add_talk);
                break;
            case 45:
                menu.add(0, menuind, 0, "查看会话成员").setIcon(R.drawable.view_talk_user);
                break;
            case 52:
                menu.add(0, menuind, 0, "全选").setIcon(R.drawable.menu_add);
                break;
            case 53:
                menu.add(0, menuind, 0, "全取消").setIcon(R.drawable.menu_returndel);
                break;
            case 54:
                menu.add(0, menuind, 0, "反选").setIcon(R.drawable.menu_quit);
                break;
            case 55:
                menu.add(0, menuind, 0, "清除聊天记录").setIcon(R.drawable.menu_quit);
                break;
            case 56:
                menu.add(0, menuind, 0, "多人唤醒").setIcon(R.drawable.warnhint);
                break;
            case 57:
                menu.add(0, menuind, 0, "推荐好友").setIcon(R.drawable.open_folder);
                break;
            case 59:
                menu.add(0, menuind, 0, "搜索好友").setIcon(R.drawable.view_talk_user);
                break;
        }
    }

    /**
     * 移除掉主界面跟当前会话相关的菜单项
     */
    public static void removeSessionMenuItem(Menu menu, long sid) {
        try {
            // The session item is removed when sid is 0 or ChatManager.members is null. Otherwise
            // the menu is left as it is.
            if (sid == 0 || ChatManager.members == null) {
                // Removes the item added with id 999 by addMainMenuItem case 28. When no item has
                // that id, Menu.removeItem makes no change.
                menu.removeItem(999);
            }
        } catch (Exception e) {
        }

    }
    
    /**
     * Any exception from the check or the removal is caught and ignored, so the caller never sees
     * a failure.
     */
    public static void createDownloadDir(){
        try {
            // Uses a fixed absolute path rather than a path from the platform's storage APIs.
            File dir = new File("/sdcard/mypttdownload");
            if(!dir.exists()){
                // mkdirs also creates missing parent directories. Its boolean result is ignored
                // and exceptions are swallowed, so after this call the caller cannot tell whether
                // the directory exists.
                dir.mkdirs();
            }
        } catch (Exception e) {
        }
    }

}
