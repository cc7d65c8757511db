/*
 * Models one form of a page as a header of display settings plus a list of data items. Each item
 * is one of fourteen StyleForm subclasses, and its getFormStyle names the layout it feeds. Items
 * are plain public-field holders: getStyleForm reads them by position, getMotionUrl gives an
 * item's link (null where a subclass has none), and toString renders the header and items as text.
 * FormEntity and StyleForm both define equality as equal toString text, so only printed fields
 * count toward it. cloneFieldsTo copies the header into another entity and can share the item list
 * too.
 */
package com.nd.netprotocol;

import java.io.Serializable;
import java.util.ArrayList;

public class FormEntity extends Args implements Serializable {

    private static final long serialVersionUID = 1426347038396209203L;

    public NdDataConst.FormStyle style;

    public String caption;

    public String subCaption;

    public int groupIndex;

    public String tabButtonCaption;

    public String tabButtonAction;

    public String listButtonAction;

    public int recordCount;

    public int rowCol;

    public NdDataConst.AlignType alignType;

    public int formNextUpdateTimeSpan;

    public String formNextUpdateInterfaceUrl;

    public String formName;

    /**
     * Both getStyleForm and toString accept a null or empty list, and toString also skips null
     * elements while still writing separators around them.
     */
    public ArrayList<StyleForm> dataItemList;

    /** Position of this entity in the list of forms of its page. */
    public int index;

    public FormEntity() {
        super(13);
    }

    /**
     * Returns null instead of throwing when the list is null or empty or the position is outside 0
     * to size-1. With three items, positions 0, 1 and 2 give items, while 3 or -1 give null, so
     * callers must null-check the result.
     */
    public StyleForm getStyleForm(final int position) {
        StyleForm styleForm = null;
        if ((this.dataItemList != null) && (!this.dataItemList.isEmpty()) && (position >= 0)
            && (position < this.dataItemList.size())) {
            styleForm = (StyleForm) this.dataItemList.get(position);
        }
        return styleForm;
    }

    /**
     * Base of every data item: each subclass fixes its layout through getFormStyle and may
     * override getMotionUrl. The only constructor is package-private, so only code in this package
     * can extend it.
     */
    public static abstract class StyleForm extends Args implements Serializable {

        private static final long serialVersionUID = 1L;

        public String id;

        /**
         * Hands Args one more than the subclass passes, so StyleForm1's 5 reaches Args as 6 and
         * StyleForm11's 0 reaches it as 1.
         */
        StyleForm(final int posCount) {
            super(posCount + 1);
        }

        /**
         * Fixed per subclass; StyleForm13 and StyleForm14 return the same value, so the fourteen
         * subclasses give thirteen distinct styles.
         */
        public abstract NdDataConst.FormStyle getFormStyle();

        /**
         * Default for item types without a link: StyleForm5, 8, 10, 11 and 12 keep it and so
         * always return null.
         */
        public String getMotionUrl() {
            return null;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o != null) {
                if (o == this) {
                    result = true;
                } else if (o instanceof StyleForm) {
                    result = this.toString().equals(o.toString());
                }
            }
            return result;
        }
    }

    // 1
    public final static class StyleForm1 extends StyleForm {

        private static final long serialVersionUID = 1L;

        public String title;

        public String img;

        public String href;

        /**
         * timer and canNotChange are not printed by toString, so two items that differ only in
         * these are equal.
         */
        public long timer;

        public boolean canNotChange;

        public StyleForm1() {
            super(5);
        }

        @Override
        public final NdDataConst.FormStyle getFormStyle() {
            return NdDataConst.FormStyle.WIN_AD;
        }

        @Override
        public final String getMotionUrl() {
            return this.href;
        }

        @Override
        public final String toString() {
            return "title: " + title + ", img: " + img + ", href: " + href + "\n";
        }
    }

    // 2
    public final static class StyleForm2 extends StyleForm {

        private static final long serialVersionUID = 1L;

        public String title;

        public String img;

        public String href;

        public StyleForm2() {
            super(3);
        }

        @Override
        public final NdDataConst.FormStyle getFormStyle() {
            return NdDataConst.FormStyle.TOP_IMG;
        }

        @Override
        public final String getMotionUrl() {
            return this.href;
        }

        @Override
        public final String toString() {
            return "title: " + title + ", img: " + img + ", href: " + href + "\n";
        }
    }

    // 3
    public final static class StyleForm3 extends StyleForm {

        private static final long serialVersionUID = 1L;

        public String leftIcon;

        public String left;

        public String leftHref;

        public String rightIcon;

        public String right;

        public String rightHref;

        public boolean hasSort;

        public StyleForm3() {
            super(7);
        }

        @Override
        public final NdDataConst.FormStyle getFormStyle() {
            return NdDataConst.FormStyle.TOP_TXT;
        }

        /**
         * The link is the left-hand href; rightHref is never returned here.
         */
        @Override
        public final String getMotionUrl() {
            return this.leftHref;
        }

        @Override
        public final String toString() {
            return "leftIcon: " + leftIcon + ", left: " + left + ", leftHref: " + leftHref + ", rightIcon: "
                + rightIcon + ", right: " + right + ", rightHref: " + rightHref + "\n";
        }
    }

    // 4
    public final static class StyleForm4 extends StyleForm {

        private static final long serialVersionUID = 1L;

        public String img;

        public String title;

        public String subTitleIcon;

        public String subTitle;

        public String star;

        public String statInfo;

        public String introduce;

        public String updateInfo;

        public String rightInfo;

        public String rightIcon;

        public String rightAction;

        public String href;

        public StyleForm4() {
            super(12);
        }

        @Override
        public final NdDataConst.FormStyle getFormStyle() {
            return NdDataConst.FormStyle.WIN_MIX;
        }

        @Override
        public final String getMotionUrl() {
            return this.href;
        }

        /**
         * Prints only six of the twelve fields, so star, statInfo, rightInfo, rightIcon,
         * rightAction and href do not affect equality.
         */
        @Override
        public final String toString() {
            return "img: " + img + ", title: " + title + ", subTitleIcon" + subTitleIcon
                + ", subTitle: " + subTitle + ", introduce: " + introduce + ", updateInfo: "
                + updateInfo + "\n";
        }
    }

    // 5
    public final static class StyleForm5 extends StyleForm {

        private static final long serialVersionUID = 1L;

        public String title;

        public String subTitle;

        public String introduce;

        public String innerHtml;

        public int maxRows;

        public StyleForm5() {
            super(5);
        }

        @Override
        public final NdDataConst.FormStyle getFormStyle() {
            return NdDataConst.FormStyle.WIN_MESSAGE;
        }

        @Override
        public final String toString() {
            return "title: " + title + ", subTitle: " + subTitle + ", introduce" + introduce
                + ", innerHtml: " + innerHtml + ", maxRows: " + maxRows + "\n";
        }
    }

    // 6
    public final static class StyleForm6 extends StyleForm {

        private static final long serialVersionUID = 1L;

        public String upButton;

        public String centerButton;

        public String centerButtonAction;

        public String downButton;

        public StyleForm6() {
            super(4);
        }

        @Override
        public final NdDataConst.FormStyle getFormStyle() {
            return NdDataConst.FormStyle.WIDGET_PAGE;
        }

        /**
         * The center button's action is the link; upButton and downButton are not consulted.
         */
        @Override
        public final String getMotionUrl() {
            return this.centerButtonAction;
        }

        @Override
        public final String toString() {
            return "upButton: " + upButton + ", centerButton: " + centerButton + ", centerButtonAction" + centerButtonAction + ", downButton: "
                + downButton + "\n";
        }
    }

    // 7
    public final static class StyleForm7 extends StyleForm {

        private static final long serialVersionUID = 1L;

        public NdDataConst.MockType mockType;

        public String caption;

        public String img;

        public String href;

        public StyleForm7() {
            super(4);
        }

        @Override
        public final NdDataConst.FormStyle getFormStyle() {
            return NdDataConst.FormStyle.OPT_WIDGET_BUTTON;
        }

        @Override
        public final String getMotionUrl() {
            return this.href;
        }

        @Override
        public final String toString() {
            // A null mockType prints -1 instead of throwing.
            return "mockType: " + (mockType != null ? mockType.value : -1) + ", caption: " + caption + ", img" + img + ", href: " + href + "\n";
        }
    }

    // 8
    public final static class StyleForm8 extends StyleForm {

        private static final long serialVersionUID = 1L;

        public String title;

        public String resId;

        public String resType;

        public String img;

        public String titleMessage;

        public String oldPandaResType;

        public String priceIcon;

        public boolean hasCollect;

        public int flowerNum;

        public int eggNum;

        public String collectAction;

        public String shareBookUrl;

        public String bookOtherInfo;

        public boolean hasFlower;

        public boolean hasEgg;

        public String star;

        public StyleForm8() {
            super(16);
        }

        @Override
        public final NdDataConst.FormStyle getFormStyle() {
            return NdDataConst.FormStyle.DETAIL_WEB;
        }

        /**
         * star is the one field not printed, so it has no effect on equality.
         */
        @Override
        public final String toString() {
            return "title: " + title + ", resId" + resId + ", resType: " + resType + ", img: "
                + img + ", titleMessage: " + titleMessage + ", oldPandaResType: "
                + oldPandaResType + ", priceIcon: " + priceIcon + ", hasCollect: " + hasCollect
                + ", flowerNum: " + flowerNum + ", eggNum: " + eggNum + ", collectAction: "
                + collectAction + ", shareBookUrl: " + shareBookUrl + ", bookOtherInfo: "
                + bookOtherInfo + ", hasFlower: " + hasFlower + ", hasEgg: " + hasEgg
                + ", titleMessage: " + titleMessage + "\n";
        }
    }

    // 9
    public final static class StyleForm9 extends StyleForm {

        private static final long serialVersionUID = 1L;

        public String img;

        public String userName;

        public String userNameHref;

        public String subTitle;

        public String statInfo;

        public String content;

        public int maxRows;

        public int msgCount;

        public int rewardCoin;

        public String replyHref;

        /**
         * Raw list whose elements toString casts to StyleForm9, so it may hold only StyleForm9
         * items or nulls; anything else throws ClassCastException when this item is printed or
         * compared.
         */
        public ArrayList childList;

        public String bookHref;

        public String href;

        public boolean isUp;

        public boolean hasUpVote;

        public int upCount;

        public int score;
        
        public boolean isClub;
        
        public boolean isCommentDetail;
        
        public String commentId;
        
        public String commentTitle;

        public StyleForm9() {
            super(20);
        }

        @Override
        public final NdDataConst.FormStyle getFormStyle() {
            return NdDataConst.FormStyle.COMMENT;
        }

        @Override
        public final String getMotionUrl() {
            return this.href;
        }

        /**
         * Prints only img, userName, userNameHref and subTitle plus the children, so equality
         * between two comments ignores content, counts, votes and ids. Each child is printed
         * recursively with two spaces before its first line, and a dashed line goes between
         * neighbours. For two children the tail is "  c0\n--------\n  c1\n", because each child's
         * own text already ends in a newline.
         */
        @Override
        public final String toString() {

            StringBuilder sb = new StringBuilder("img: ");
            sb.append(img).append(", userName");
            sb.append(userName).append(", userNameHref: ");
            sb.append(userNameHref).append(", subTitle: ");
            sb.append(subTitle).append("\n");

            // A null childList adds nothing, leaving only the four header values.
            if (childList != null) {
                int size = childList.size();
                StyleForm9 childItem;
                for (int i = 0; i < size; i++) {
                    childItem = (StyleForm9) childList.get(i);
                    if (childItem != null) {
                        sb.append("  ").append(childItem.toString());
                    }
                    if (i < size - 1) {
                        sb.append("--------\n");
                    }
                }
            }
            return sb.toString();
        }

    }

    // 10
    public final static class StyleForm10 extends StyleForm {

        private static final long serialVersionUID = 1L;

        public String img;

        public String heroStarImg;

        public String heroLevelImg;

        public NdDataConst.HeroAreaType heroAreaType;

        public String userAccount;

        public String statInfo;

        public String userNameHref;

        public int heroStar;

        public String rightInfo;

        public StyleForm10() {
            super(9);
        }

        @Override
        public final NdDataConst.FormStyle getFormStyle() {
            return NdDataConst.FormStyle.DETAIL_HERO;
        }

        /**
         * Leaves out heroAreaType, heroStar and rightInfo, which therefore do not affect equality.
         */
        @Override
        public final String toString() {
            return "img: " + img + ", heroStarImg" + heroStarImg + ", heroLevelImg: "
                + heroLevelImg + ", userAccount: " + userAccount + ", statInfo: " + statInfo
                + ", userNameHref: " + userNameHref + "\n";
        }
    }

    // 11
    public final static class StyleForm11 extends StyleForm {

        private static final long serialVersionUID = 1L;

        /**
         * Elements are cast to HastenInfo by toString; null elements are skipped.
         */
        public ArrayList childList;

        public StyleForm11() {
            super(0);
        }

        @Override
        public final NdDataConst.FormStyle getFormStyle() {
            return NdDataConst.FormStyle.DETAIL_HASTEN;
        }

        /**
         * Output consists only of the children, so two instances with null or empty lists both
         * print as empty text and compare equal.
         */
        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            if (this.childList != null) {
                int childCount = this.childList.size();
                HastenInfo item;
                for (int i = 0; i < childCount; i++) {
                    item = (HastenInfo) childList.get(i);
                    if (item != null) {
                        sb.append("  ");
                        sb.append(item.toString());
                    }
                    if (i < childCount - 1) {
                        sb.append("--------\n");
                    }
                }
            }
            return sb.toString();
        }

        public static class HastenInfo extends Args {

            public String length;

            public String message;

            public int ticket;

            public HastenInfo() {
                super(3);
            }

            @Override
            public String toString() {
                return "length: " + length + ", message" + message + ", ticket: " + ticket + "\n";
            }
        }
    }

    // 12
    public final static class StyleForm12 extends StyleForm {

        private static final long serialVersionUID = 1L;

        public String userRewardMessageInfo;

        public String userRewardButtonCaption;

        public String userRewardActionUrl;

        /**
         * Raw list read back as SignItem by toString.
         */
        public ArrayList signItems;

        public StyleForm12() {
            super(3);
        }

        @Override
        public final NdDataConst.FormStyle getFormStyle() {
            return NdDataConst.FormStyle.SIGN_IN;
        }

        /**
         * The header line ends in a newline, so the first sign item starts unindented, later ones
         * get four spaces, and an indented dashed line separates neighbours. For two items the
         * tail is "item0" + "    --------\n" + "    " + "item1".
         */
        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("userRewardMessageInfo: ").append(this.userRewardMessageInfo);
            sb.append(", userRewardButtonCaption").append(this.userRewardButtonCaption);
            sb.append(", userRewardActionUrl: ").append(this.userRewardActionUrl).append("\n");
            if (this.signItems != null) {
                SignItem item;
                int childCount = this.signItems.size();
                for (int i = 0; i < childCount; i++) {
                    item = (SignItem) this.signItems.get(i);
                    if (i > 0) {
                        sb.append("    ");
                    }
                    if (item != null) {
                        sb.append(item.toString());
                    }
                    if (i < childCount - 1) {
                        sb.append("    --------\n");
                    }
                }
            }
            return sb.toString();
        }

        public static class SignItem extends Args {

            public String caption;

            public NdDataConst.RewardImgType rewardImgType;

            public String getCoinCount;

            public SignItem() {
                super(3);
            }

            /**
             * rewardImgType is concatenated as an object, so a null prints as "null" rather than
             * the -1 used for null enums elsewhere.
             */
            @Override
            public String toString() {
                return "caption: " + caption + ", rewardImgType: " + rewardImgType + ", getCoinCount: " + getCoinCount + "\n";
            }
        }
    }

    // 13
    public final static class StyleForm13 extends StyleForm {

        private static final long serialVersionUID = 1L;

        public String leftIcon;

        public String left;

        public String leftHref;

        public String rightIcon;

        public String right;

        public String rightHref;

        public boolean hasSort;

        public int animateTimer;

        public int animateOneScreenTimer;

        public NdDataConst.AnimateType animateType;

        public StyleForm13() {
            super(10);
        }

        @Override
        public final NdDataConst.FormStyle getFormStyle() {
            return NdDataConst.FormStyle.LINEAR_SCROLLING;
        }

        @Override
        public final String getMotionUrl() {
            return this.leftHref;
        }

        @Override
        public final String toString() {
            return "leftIcon: " + leftIcon + ", left: " + left + ", leftHref: " + leftHref + ", rightIcon: "
                + rightIcon + ", right: " + right + ", rightHref: " + rightHref + ", hasSort: " + hasSort
                + ", animateTimer: " + animateTimer + ", animateOneScreenTimer: " + animateOneScreenTimer
                + ", animateType: " + animateType + "\n";
        }
    }

    // 14
    public final static class StyleForm14 extends StyleForm {

        private static final long serialVersionUID = 1L;

        public String title;

        public String content;

        public String href;

        public int maxLength;

        public int minLength;

        public StyleForm14() {
            super(5);
        }

        /**
         * Reports the same style as StyleForm13, so getFormStyle alone cannot tell the two apart;
         * check the class when that matters.
         */
        @Override
        public final NdDataConst.FormStyle getFormStyle() {
            return NdDataConst.FormStyle.LINEAR_SCROLLING;
        }

        @Override
        public final String getMotionUrl() {
            return this.href;
        }

        @Override
        public final String toString() {
            return "title: " + title + ", content: " + content + ", href: " + href + ", maxLength: " + maxLength + ", minLength: " + minLength + "\n";
        }
    }

    /**
     * Compares the full toString output, header plus every item, so index and any field an item
     * leaves out of its own text are ignored. For example, two entities that differ only in index
     * are equal.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null) {
            if (o == this) {
                result = true;
            } else if (o instanceof FormEntity) {
                FormEntity entity = (FormEntity) o;
                result = this.toString().equals(entity.toString());
            }
        }
        return result;
    }

    /**
     * Copies every header field except index. With hasData true the destination gets the same list
     * object, so later changes to the list or its items show in both entities; with hasData false
     * the destination keeps its own list. A null destination makes this a no-op.
     */
    public void cloneFieldsTo(final FormEntity destFormEntity, final boolean hasData) {
        if (destFormEntity != null) {
            destFormEntity.style = this.style;
            destFormEntity.caption = this.caption;
            destFormEntity.subCaption = this.subCaption;
            destFormEntity.groupIndex = this.groupIndex;
            destFormEntity.tabButtonCaption = this.tabButtonCaption;
            destFormEntity.tabButtonAction = this.tabButtonAction;
            destFormEntity.listButtonAction = this.listButtonAction;
            destFormEntity.recordCount = this.recordCount;
            destFormEntity.rowCol = this.rowCol;
            destFormEntity.alignType = this.alignType;
            destFormEntity.formNextUpdateTimeSpan = this.formNextUpdateTimeSpan;
            destFormEntity.formNextUpdateInterfaceUrl = this.formNextUpdateInterfaceUrl;
            destFormEntity.formName = this.formName;

            if (hasData) {
                destFormEntity.dataItemList = this.dataItemList;
            }
        }
    }

    /**
     * Header values come first on one line, with style printed as its value field or -1 when null.
     * Each item then follows on its own indented line, with a dashed separator between neighbours
     * even when an item is null and skipped; two items give "    a" + "    --------\n" + "    b".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("style: ").append(this.style != null ? this.style.value : -1);
        sb.append(", caption: ").append(this.caption);
        sb.append(", subCaption: ").append(this.subCaption);
        sb.append(", groupIndex: ").append(this.groupIndex);
        sb.append(", tabButtonCaption: ").append(this.tabButtonCaption);
        sb.append(", tabButtonAction: ").append(this.tabButtonAction);
        sb.append(", listButtonAction: ").append(this.listButtonAction);
        sb.append(", recordCount: ").append(this.recordCount);
        sb.append(", rowCol: ").append(this.rowCol);
        // A null alignType prints -1 instead of throwing.
        sb.append(", alignType: ").append(this.alignType != null ? this.alignType.ordinal() : -1);
        sb.append(", formNextUpdateTimeSpan: ").append(this.formNextUpdateTimeSpan);
        sb.append(", formNextUpdateInterfaceUrl: ").append(this.formNextUpdateInterfaceUrl);
        sb.append(", formName: ").append(this.formName).append("\n");

        StyleForm dataItem;
        // Elements are cast to StyleForm; a null list prints only the header line.
        if (this.dataItemList != null) {
            int size = this.dataItemList.size();
            for (int i = 0; i < size; i++) {
                dataItem = (StyleForm) this.dataItemList.get(i);
                if (dataItem != null) {
                    sb.append("    ");
                    sb.append(dataItem.toString());
                }
                if (i < size - 1) {
                    sb.append("    --------\n");
                }
            }
        }
        return sb.toString();
    }
}
