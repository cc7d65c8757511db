/*
 * Groups the enums that turn numeric codes, carried as strings, into typed constants. Every
 * converter passes the string to BaseNdData.parseInt with a second argument and switches on the
 * result. In all but ClientFrameType, a code that matches no case leaves the converter's starting
 * value in place. All enums except AlignType keep a public value field, and HeroAreaType's
 * converter reads codes one lower than those values.
 */
package com.nd.netprotocol;

public class NdDataConst
{

    /*  对齐方式
            0       左对齐
            1       居中
            2       右对齐
    */
    public enum AlignType
    {
        LEFT, CENTER, RIGHT; // 左对齐，居中，右对齐

        /**
         * 将desc转换成AlignType
         * @param desc
         * @return 无法识别时默认返回LEFT
         */
        public static AlignType toAlignType(String desc)
        {
            // Codes 0, 1 and 2 give LEFT, CENTER and RIGHT. Any other number, such as 5, falls
            // through the switch and keeps LEFT.
            AlignType type = LEFT;
            switch(BaseNdData.parseInt(desc, 0)) {
            case 0:
                type = LEFT;
                break;
            case 1:
                type = CENTER;
                break;
            case 2:
                type = RIGHT;
                break;
            }
            return type;
        }


    }

    //动画效果
    public enum AnimateType
    {

        NONE(-1), TO_LEFT(1), TO_RIGHT(2), TO_TOP(3), TO_BOTTOM(4);

        /**
         * The numeric code of each constant. toAnimateType matches parsed input against these same
         * numbers, with -1 for NONE.
         */
        public final int value;

        AnimateType(int value)
        {
            this.value = value;
        }

        public static AnimateType toAnimateType(String desc)
        {
            // Maps codes 1 to 4 to the direction constants; 0, negatives and anything above 4 stay
            // NONE.
            AnimateType type = NONE;
            switch (BaseNdData.parseInt(desc, -1))
            {
            case 1:
                type = TO_LEFT;
                break;
            case 2:
                type = TO_RIGHT;
                break;
            case 3:
                type = TO_TOP;
                break;
            case 4:
                type = TO_BOTTOM;
                break;
            }
            return type;

        }
    }

    //是否调用客户端
    public enum ClientFrameType
    {

        NONE(-1), CLIENT(0), WEB(1);

        /**
         * CLIENT is 0 and WEB is 1, the same numbers toClientFrameType reads.
         */
        public final int value;

        ClientFrameType(int value)
        {
            this.value = value;
        }

        public static ClientFrameType toClientFrameType(String desc)
        {
            // Every path assigns CLIENT or WEB, so this never returns NONE. 1 gives WEB, and any
            // other number, including -1 and 0, gives CLIENT.
            ClientFrameType type = NONE;
            switch (BaseNdData.parseInt(desc, -1))
            {
            case 0:
                type = CLIENT;
                break;
            case 1:
                type = WEB;
                break;
            // 其余值默认为CLIENT
            default:
                type = CLIENT;
                break;
            }
            return type;
        }

    }

    public enum FormStyle
    {

        NONE(-1),
        WIN_AD(1), // 窗口广告
        TOP_IMG(2), // 顶部图片
        TOP_TXT(3), // 顶部文字
        WIN_MIX(4), // 窗口混排
        WIN_MESSAGE(5),
        WIDGET_PAGE(6), // 小部件页面
        OPT_WIDGET_BUTTON(7),
        DETAIL_WEB(8), // 前端页面
        COMMENT(9), // 评论
        DETAIL_HERO(10), // 读者英雄
        DETAIL_HASTEN(11), // 加速追文
        SIGN_IN(12),
        LINEAR_SCROLLING(13),
        WIN_EDIT(14), // 编辑弹窗
        INIT_PUSH(15);

        /**
         * The number each style is sent as; toFormStyle maps the same numbers back.
         */
        public final int value;

        FormStyle(int value) {
            this.value = value;
        }

        public static FormStyle toFormStyle(String desc) {
            // Codes 1 to 15 map one to one onto the constant whose value equals the code; for
            // example, 8 gives DETAIL_WEB. Anything outside that range stays NONE.
            FormStyle type = NONE;
            switch(BaseNdData.parseInt(desc, -1)) {
            case 1:
                type = WIN_AD;
                break;
            case 2:
                type = TOP_IMG;
                break;
            case 3:
                type = TOP_TXT;
                break;
            case 4:
                type = WIN_MIX;
                break;
            case 5:
                type = WIN_MESSAGE;
                break;
            case 6:
                type = WIDGET_PAGE;
                break;
            case 7:
                type = OPT_WIDGET_BUTTON;
                break;
            case 8:
                type = DETAIL_WEB;
                break;
            case 9:
                type = COMMENT;
                break;
            case 10:
                type = DETAIL_HERO;
                break;
            case 11:
                type = DETAIL_HASTEN;
                break;
            case 12:
                type = SIGN_IN;
                break;
            case 13:
                type = LINEAR_SCROLLING;
                break;
            case 14:
                type = WIN_EDIT;
                break;
            case 15:
                type = INIT_PUSH;
                break;
            }
            return type;
        }
    }

    public enum FrameUserDoType
    {

        NONE(-1),
        FAVORITE(1), // 收藏
        FLOWER(2), // 鲜花
        EGG(3), // 鸡蛋
        COMMENT(4), // 发表书评
        REWARD(5), // 打赏
        TICKET(6), // 月票
        NOTE(7), // 评论
        HASTEN(8), // 加速追文
        CHAPTER(9), // 章节订阅
        BATCH(10), // 批量订阅
        REVERT_COMMENT(11), // 评论回复
        REVERT_REVERT(12), // 回复的回复
        COMMEND(13), // 推荐
        SNOOTY(14), // 我不是书粉
        REWARD_COMMENT(15), // 打赏评论
        HERO(16), // 英雄升级
        FEEDBACK(17), //吐槽
        SGIN_IN(18), //签到
        AUTO_PAY(19); // 自动购买

        /**
         * Holds the code that toFrameUserDoType maps back to this constant.
         */
        public final int value;

        FrameUserDoType(int value) {
            this.value = value;
        }

        public static FrameUserDoType toFrameUserDoType(String desc) {
            // Each code from 1 to 19 gives the constant with that value; for example, 18 gives
            // SGIN_IN. The second argument to parseInt here is 0 rather than -1, and both 0 and
            // any unmatched code return NONE.
            FrameUserDoType type = NONE;
            switch(BaseNdData.parseInt(desc, 0)) {
            case 1:
                type = FAVORITE;
                break;
            case 2:
                type = FLOWER;
                break;
            case 3:
                type = EGG;
                break;
            case 4:
                type = COMMENT;
                break;
            case 5:
                type = REWARD;
                break;
            case 6:
                type = TICKET;
                break;
            case 7:
                type = NOTE;
                break;
            case 8:
                type = HASTEN;
                break;
            case 9:
                type = CHAPTER;
                break;
            case 10:
                type = BATCH;
                break;
            case 11:
                type = REVERT_COMMENT;
                break;
            case 12:
                type = REVERT_REVERT;
                break;
            case 13:
                type = COMMEND;
                break;
            case 14:
                type = SNOOTY;
                break;
            case 15:
                type = REWARD_COMMENT;
                break;
            case 16:
                type = HERO;
                break;
            case 17:
                type = FEEDBACK;
                break;
            case 18:
                type = SGIN_IN;
                break;
            case 19:
                type = AUTO_PAY;
                break;
            }
            return type;
        }    

    }

    public enum HeroAreaType
    {

        NONE(-1), HERO(1),
        HERO_MORE(2),
        HERO_MORE_INFO(3);

        /**
         * These values run one above the codes toHeroAreaType reads. So passing a constant's value
         * back through the converter gives a different constant; for example, HERO_MORE's 2 yields
         * HERO_MORE_INFO.
         */
        public final int value;

        HeroAreaType(int value)
        {
            this.value = value;
        }

        public static HeroAreaType toHeroAreaType(String desc)
        {
            // Starts from HERO rather than NONE, so no input ever yields NONE. Code 0 gives HERO,
            // 1 gives HERO_MORE and 2 gives HERO_MORE_INFO; anything else stays HERO.
            HeroAreaType type = HERO;
            switch (BaseNdData.parseInt(desc, 1))
            {
            case 0:
                type = HERO;
                break;
            case 1:
                type = HERO_MORE;
                break;
            case 2:
                type = HERO_MORE_INFO;
                break;
            }
            return type;

        }
    }

    public enum MockType
    {

        NONE(-1), 
        TAB_HOME(1), // 首页tab页
        TAB_COOPERATE(2), // 合作tab页
        TAB_ASSORT(3), // 分类tab页
        DETAIL_RPRCO(4), // 推荐页
        DETAIL_FLOWER_EGG(5), // 鲜花鸡蛋
        DETAIL_COMMENT_REWARD(6), // 评论区，打赏区
        ZERO_SCREEN_RECTANGLE(7), // 零屏长方形
        ZERO_SCREEN_SQUARE(8); // 零屏正方形

        public final int value;

        MockType(int value) {
            this.value = value;
        }

        public static MockType toMockType(String desc) {
            // Codes 1 to 8 map to the constant of the same value; for example, 7 gives
            // ZERO_SCREEN_RECTANGLE. Other codes stay NONE.
            MockType type = NONE;
            switch(BaseNdData.parseInt(desc, -1)) {
            case 1:
                type = TAB_HOME;
                break;
            case 2:
                type = TAB_COOPERATE;
                break;
            case 3:
                type = TAB_ASSORT;
                break;
            case 4:
                type = DETAIL_RPRCO;
                break;
            case 5:
                type = DETAIL_FLOWER_EGG;
                break;
            case 6:
                type = DETAIL_COMMENT_REWARD;
                break;
            case 7:
                type = ZERO_SCREEN_RECTANGLE;
                break;
            case 8:
                type = ZERO_SCREEN_SQUARE;
                break;
            }
            return type;
        }    
    }

    public enum RewardImgType
    {

        NONE(-1),
        INIT(0),
        UNSIGN(1),
        SIGNED(2);

        /**
         * INIT is 0, so here, unlike in most of these enums, a zero code has its own constant.
         */
        public final int value;

        RewardImgType(int value)
        {
            this.value = value;
        }

        public static RewardImgType toRewardImgType(String desc)
        {
            // 0 gives INIT, 1 gives UNSIGN and 2 gives SIGNED; anything else, including a negative
            // code, stays NONE.
            RewardImgType type = NONE;
            switch (BaseNdData.parseInt(desc, -1))
            {
            case 0:
                type = INIT;
                break;
            case 1:
                type = UNSIGN;
                break;
            case 2:
                type = SIGNED;
                break;
            }
            return type;

        }
    }
}
