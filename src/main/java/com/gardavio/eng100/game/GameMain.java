/*
 * Holds preference key strings that the game classes share, and a main method that prints one UUID
 * from AppUtils to standard output.
 */
package com.gardavio.eng100.game;

import com.gardavio.eng100.base.utils.AppUtils;

/**
 * @Package: com.gardavio.eng100.game
 * @ClassName: GameMain
 * @Description: 入口类
 */
public class GameMain {
    //游戏名key
    public static String gameNameKey = "eng100-game-name";
    //标识是否更新过资料的key
    public static String updateUserInfoKey = "is-update-userinfo";
    //标识从魔幻跳到游戏的key
    public static String magicGameJumpKey = "is-magic-game-jump";

    public static void main(String[] args) {
        String uuid = AppUtils.getUUID();
        System.out.println(uuid);

    }
}
