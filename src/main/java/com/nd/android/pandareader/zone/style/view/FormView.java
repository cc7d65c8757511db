/*
 * Abstract base for a form view that holds one bound data object plus an extras bundle and renders
 * them through subclass hooks. setData chooses between a full rebind (store, onPrepare, refresh2,
 * which calls onDataBound then onDataChanged) and a light update that only calls onDataChanged.
 * removeItems, replaceData, appendData and set edit a bound FormEntity's item list in place and
 * record a FormAction that removeChildren and getAppendedCount read until the next refresh resets
 * it. Views registered through attachView are re-skinned together when the colour filter changes.
 */
package com.nd.android.pandareader.zone.style.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nd.android.pandareader.common.view.PagerLayout;
import com.nd.android.pandareader.skin.SkinManager;
import com.nd.android.pandareader.zone.style.StyleHelper;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;

import java.util.ArrayList;

/**
 * 资源栏目样式视图抽象类
 *
 */
public abstract class FormView extends SuperStyleView {
    /**
     * 变更模式
     */
    protected FormAction state = FormAction.NONE;
    /**
     * 显示样式视图
     */
    StyleView styleView;
    /**
     * 栏目布局视图
     */
    private View layoutView;

    /**
     * 新数据与原数据是否相同
     */
    protected boolean sameData;

    /**
     * 待删除项目数量
     */
    protected int pendingRemoveCount;
    /**
     * 绑定数据
     */
    private Object data;
    /**
     * 扩展数据
     */
    private Bundle extras2;

    /**
     * 内容已经绑定
     */
    private boolean contentBound;

    /**
     * 子视图
     */
    private ArrayList childRecords = new ArrayList();


    /**
     * 追加的模式
     */
    protected PageDirection appendMode = PageDirection.END;

    /**
     * 栏目更多监听器
     */
    public ExtendedPaginationListener styleLayoutMoreListener;
    /**
     * 样式视图更多监听器 用于加载更多的
     */
    public PaginationRefreshCallback styleViewMoreListener;
    /**
     * Tab索引
     */
    protected int tabIndex;
    /**
     * 当前Tab索引
     */
    protected int curTabIndex;
    public FormView(Context context) {
        this(context, null);
    }

    public FormView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * 启动控件更新
     */
    public final void refresh2() {
        
        // Without bound data nothing happens, so state and appendMode keep their values.
        if(data != null) {
            if (childRecords == null) {
                childRecords = new ArrayList();
            } else {
                // Skin records belong to one binding; attachView calls made during onDataBound
                // refill this list.
                childRecords.clear();
            }
    
            // The flag is cleared just before the check, so onDataBound runs on every call,
            // followed by onDataChanged.
            contentBound = false;
            if (!contentBound) {
                onDataBound(data, extras2);
                contentBound = true;
            }
    
            onDataChanged(data, extras2);
            // Reset only after onDataChanged, so subclass code in that hook still sees the pending
            // action and append direction.
            state = FormAction.NONE;
            appendMode = PageDirection.END;
        }
    }

    /**
     * 仅当点击视图的时候有用
     */
    @Override
    public final View bindClickListener(View target,
            NdDataConst.FormStyle style, FormEntity.StyleForm model) {
        // A null target gets no listener and is returned as null.
        return bindClickListener(target, style, model, null);
    }

    protected final View bindClickListener(View target,
            NdDataConst.FormStyle style, FormEntity.StyleForm model,
            OnClickListener rules) {
        if (target != null) {
            target.setOnClickListener(new StyleFormClickListener(this, model, style, target, rules));
        }

        return target;
    }

    /**
     * 从扩展数据中读取int值
     * 
     * @return 不存在时返回-1
     */
    public final int getExtraInt(String key) {
        // Returns -1 both when there are no extras and when the key is missing.
        return extras2 != null ? extras2.getInt(key, -1) : -1;
    }

    /**
     * 控件子视图
     */
    @Override
    public View getChildView(int deepIndex, int siblingIndex) {
        // Searches starting from the view passed to setLayoutView, not from this container's own
        // children.
        return findHitChild(layoutView, deepIndex, siblingIndex);
    }

    /**
     * 获取样式
     */
    public abstract Enum getStyle();

    /**
     * 删除项目
     */
    public final void removeItems(int count) {
        // The action and count are recorded even for a zero count or non-FormEntity data;
        // removeChildren later uses this count.
        state = FormAction.REMOVE;
        pendingRemoveCount = count;

        if (data != null && count > 0 && data instanceof FormEntity) {
            FormEntity fe = (FormEntity) data;

            if (fe.dataItemList == null) {
                fe.dataItemList = new ArrayList();
            } else {
                // Drops items from the front and stops at empty, e.g. count 3 on two items removes
                // both.
                for (int i = 0; i < count; ++i) {
                    if (fe.dataItemList.isEmpty()) {
                        break;
                    }

                    fe.dataItemList.remove(0);
                }
            }

        }
    }

    public final void attachView(View view, int skinMode) {
        if (childRecords != null) {
            // Kept with its skin mode so setColorFilter can re-skin it later.
            childRecords.add(new ViewPosition(view, skinMode));
        }

        SkinManager.getInstance().applySkin(view, skinMode, false);
    }

    /**
     * 为容器添加布局视图
     * 
     * @param xmlLayout
     *            布局视图
     * @param layoutParams
     *            布局容器布局参数
     */
    protected final void setLayoutView(View xmlLayout, FrameLayout.LayoutParams layoutParams) {
        // Stored even when the checks below skip adding it; existing children are removed first in
        // every case.
        layoutView = xmlLayout;
        removeAllViews();
        
        if (xmlLayout != null && xmlLayout.getParent() == null && layoutParams != null) {
            // 如果是FrameLayout需要特殊处理: 将其子视图移到当前容器
            if (xmlLayout instanceof FrameLayout
                    && !(xmlLayout instanceof PagerLayout)) {
                // A plain FrameLayout is flattened: its children move into this container with
                // their own layout params, and the given params are not used.
                FrameLayout frameLayout = (FrameLayout) xmlLayout;
                int childCount = frameLayout.getChildCount();

                for (int i = 0; i < childCount; ++i) {
                    // Index 0 each time because removing a child shifts the rest down; the loop
                    // runs the original child count times.
                    View child = frameLayout.getChildAt(0);

                    if (child != null) {
                        ViewGroup.LayoutParams childParams = child.getLayoutParams();
                        frameLayout.removeView(child);
                        addView(child, childParams);
                    }
                }
            } else {
                addView(xmlLayout, layoutParams);
            }
        }
    }

    /**
     * 是否是最后一个
     */
    @Override
    protected final boolean isLastChild(int skinMode, int length) {
        // True when the index equals length minus one, e.g. 4 with length 5.
        return skinMode == length - 1;
    }

    /**
     * 删除子视图
     */
    public final void removeChildren(ViewGroup parent) {
        // Removes as many leading children as the last removeItems call asked for, capped at the
        // parent's child count.
        int removeCount = pendingRemoveCount;

        // 只有父视图可用而且删除数量大于0才进行删除操作
        if (parent != null && removeCount > 0) {
            int childSize = parent.getChildCount();
            int sz = Math.min(childSize, removeCount);

            if (sz > 0) {
                for (int i = 0; i < sz; ++i) {
                    parent.removeViewAt(0);
                }
            }
        }
    }

    /**
     * 获取追加数量
     */
    public final int getAppendedCount(ViewGroup parent) {
        // Reports 0 unless the last recorded action is an append.
        return parent != null && state == FormAction.APPEND ? parent
                .getChildCount() : 0;
    }

    /**
     * 替换数据
     */
    public final void replaceData(FormEntity fe) {
        // Slides a window: drops as many leading items as the new entity carries, then appends
        // them, so [a,b,c,d] with [e,f] becomes [c,d,e,f]; a new entity without items changes
        // nothing.
        state = FormAction.SHOVE;

        if (fe != null && data != null) {
            if (fe instanceof FormEntity
                    && data instanceof FormEntity
                    && fe.dataItemList != null
                    && (!fe.dataItemList.isEmpty())) {
                FormEntity fe2 = (FormEntity) data;

                if (fe2.dataItemList == null) {
                    fe2.dataItemList = new ArrayList();
                } else {
                    int addSize = fe.dataItemList.size();

                    for (int i = 0; i < addSize; ++i) {
                        if (fe2.dataItemList.isEmpty()) {
                            break;
                        }

                        fe2.dataItemList.remove(0);
                    }
                }

                fe2.dataItemList.addAll(fe.dataItemList);
            }
        } else if (fe == null && data != null) {
            // A null replacement empties the bound entity's item list.
            FormEntity fe2 = (FormEntity) data;

            if (fe2.dataItemList != null) {
                fe2.dataItemList.clear();
            }
        }
    }

    /**
     * 追加数据
     */
    public final void appendData(FormEntity fe, PageDirection pageDirection) {
        appendDataWithClone(fe, pageDirection, false);
    }

    /**
     * 追加数据
     */
    public final void appendDataWithClone(FormEntity fe, PageDirection pageDirection, boolean cloneFields) {
        state = FormAction.APPEND;
        appendMode = pageDirection;

        if (fe != null && data != null && fe instanceof FormEntity
                && data instanceof FormEntity) {
            FormEntity fe2 = (FormEntity) data;
            
            if(cloneFields) {
                // Fields of the incoming entity are copied onto the bound one before items are
                // merged.
                fe.cloneFieldsTo(fe2, false);
            }

            if (fe2.dataItemList == null) {
                fe2.dataItemList = new ArrayList();
            }

            if (fe.dataItemList != null && (!fe.dataItemList.isEmpty())) {
                // PageDirection.FRIST puts the new items before the existing ones; any other
                // direction adds them at the end.
                boolean append = pageDirection == PageDirection.FRIST ? false : true;
                
                if(append) {
                    fe2.dataItemList.addAll(fe.dataItemList);
                } else {
                    fe2.dataItemList.addAll(0, fe.dataItemList);
                }
            }
        }
    }

    /**
     * 数据的样式类型是否为指定类型
     */
    public final boolean isMockType(NdDataConst.MockType type) {
        // Compares by identity the mock type derived from the bound data; DefaultFormViewMatcher
        // relies on this for widget-button views.
        return StyleHelper.getMockType(data) == type;
    }

    /**
     * 获取所在的Activity
     */
    public final Activity getActivity() {
        Context context = getContext();
        // Null when the view was built with a context that is not itself an Activity.
        return context != null && context instanceof Activity ? (Activity) context : null;
    }

    /**
     * 重新设定原有父视图为可用状态
     */
    public final void recycleLayout() {
        StyleLayout styleLayout = getStyleLayout();

        if(styleLayout != null) {
            styleLayout.showContent();
        }
    }

    /**
     * 获取数据
     */
    public final Object getData() {
        return data;
    }

    /**
     * 获取栏目（容器）视图
     */
    public final StyleLayout getStyleLayout() {
        return styleView != null ? styleView.getStyleLayout() : null;
    }

    /**
     * 获取样式视图
     */
    public final StyleView getStyleView() {
        return styleView;
    }

    /**
     * 是否忙碌
     */
    public final boolean isBusy() {
        return styleView != null && styleView.isStyleViewFirst();
    }

    /**
     * 绑定内容
     */
    protected void onDataBound(Object data, Bundle oe) {

    }

    /**
     * 准备操作(在设定数据前调用）
     */
    public void onPrepare() {

    }
    
    public final void setData(Object data, Bundle extras) {

        // Counts as the same when both are null, the same reference, or equal by equals.
        sameData = (data == null && this.data == null) || this.data == data
                || (this.data != null && data != null && this.data
                        .equals(data));

        // Full rebind for new data, while busy, with no children, or before the view has height;
        // equal data on a laid-out view with children takes the light path.
        if (!sameData || isBusy() || getChildCount() <= 0
                || getHeight() <= 0) {
            this.data = data;
            extras2 = extras;
            onPrepare();
            refresh2();
        } else {
            // Light path: the stored data and extras are not replaced, though onDataChanged
            // receives the new ones.
            onDataChanged(data, extras);
            requestLayout();

            state = FormAction.NONE;
            appendMode = PageDirection.END;
        }
    }

    /**
     * 数据改变回调函数
     */
    public void onDataChanged(Object data, Bundle extras) {
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * 设定数据
     */
    public void set(FormEntity fe) {
        // Replaces the contents of the existing item list with the new entity's items; a null
        // entity empties it.
        state = FormAction.SET;

        if (fe != null && data != null) {
            if (fe instanceof FormEntity && data instanceof FormEntity) {
                FormEntity fe2 = (FormEntity) data;

                if (fe2.dataItemList == null) {
                    fe2.dataItemList = new ArrayList();
                } else {
                    fe2.dataItemList.clear();
                }

                if (fe.dataItemList != null && !fe.dataItemList.isEmpty()) {
                    fe2.dataItemList.addAll(fe.dataItemList);
                }
            }
        } else if (fe == null && data != null) {
            FormEntity fe2 = (FormEntity) data;

            if (fe2.dataItemList != null) {
                fe2.dataItemList.clear();
            }
        }
    }

    /**
     * 设定子视图可见性(布局视图中的控件)
     * 
     * @param container
     * @param childViewIndex为容器子视图的索引
     * @param childDriverId为子视图中控件的ID
     * @param visibility
     */
    public void setChildViewDriver(ViewGroup container, int childViewIndex, int childDriverId, int visibility) {
        if (container != null && childDriverId > 0) {
            View childView = container.getChildAt(childViewIndex);

            if (childView != null) {
                // The id must exist inside that child, because the lookup result is used directly.
                childView.findViewById(childDriverId).setVisibility(visibility);
            }
        }
    }

    /**
     * 更换皮肤
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        if (childRecords != null && (!childRecords.isEmpty())) {
            // The filter itself is not used; the current skin is re-applied to each view recorded
            // by attachView.
            for (int i = 0, size = childRecords.size(); i < size; ++i) {
                ViewPosition vp = (ViewPosition) childRecords.get(i);

                if (vp != null) {
                    SkinManager.getInstance().applySkin(vp.view, vp.position, false);
                }
            }
        }
    }

    public void setCurTabIndex(int curTabIndex) {
        this.curTabIndex = curTabIndex;
    }

    @Override
    public void setOnStyleClickListener(StyleClickListener onStyleClickListener) {
        this.onStyleClickListener = onStyleClickListener;
    }

    /**
     * 添加栏目加载更多监听器
     */
    public void setOnStyleLayoutMoreListener(ExtendedPaginationListener styleLayoutMoreListener) {
        this.styleLayoutMoreListener = styleLayoutMoreListener;
    }

    public void setOnStyleViewMoreListener(PaginationRefreshCallback styleViewMoreListener) {
        this.styleViewMoreListener = styleViewMoreListener;
    }

    public void setStyleView(StyleView styleView) {
        this.styleView = styleView;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public String toString() {
        return data != null ? data.toString() : super.toString();
    }

    /**
     * 删除第二个子视图
     * 
     * @param container
     *            父容器
     */
    public static void removeSecondChild(ViewGroup container) {

        if (container != null) {
            int childCount = container.getChildCount();

            // Removes only the view at index 1, and only when there are at least two children.
            if (childCount > 0 && childCount > 1) {
                container.removeViewAt(1);
            }
        }
    }
}
