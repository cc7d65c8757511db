/*
 * Builds a ranked text list for TOP_TXT entities. It adds an optional 45dp header with a red bar
 * and caption for form types 9 to 12. It then lays out a grid of rows with rowCol columns, where
 * each StyleForm3 becomes an inflated cell with a sort badge, icons and labels, and dividers
 * separate columns and rows. A single StyleForm3 can also be bound directly, using "data_index"
 * from the bundle. When more records exist than were loaded, a pagination record is made once per
 * onPrepare cycle and handed to the more-listeners in onDataChanged.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareader.zone.style.view.FormView;
import com.nd.android.pandareader.zone.style.view.IconView;
import com.nd.android.pandareader_ssj.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;

public class StyleTopTxtFormView extends FormView {

	/**
	 * Vertical container holding the header, rows and dividers; it is replaced with a new one on
	 * every entity bind.
	 */
	private LinearLayout itemContainer;

	private FormEntity formEntity;
	/**
	 * Created on the first bind that finds more records than items. It is cleared only in
	 * onPrepare, and stays null when everything fits.
	 */
	private BaseNdData.ExtendPagination pagination;
	
	public StyleTopTxtFormView(Context context) {
		super(context);
	}
	
	public StyleTopTxtFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override 
	public final View getChildView(int hitX, int hitY) {
		View view = null;
		if (formEntity != null) {
			// In a grid the walk descends, converting coordinates at each level, until it reaches
			// a view tagged with an enabled StateFlagHolder. Otherwise it ends at a leaf or null.
			if (formEntity.rowCol > 1) {
				view = itemContainer;
				while (view != null && view instanceof ViewGroup) {
					hitX = hitX - view.getLeft();
					hitY = hitY - view.getTop();
					view = findHitChild(view, hitX, hitY);
					if (view != null) {
						Object tag = view.getTag();
						if (tag != null && tag instanceof StateFlagHolder) {
							if (((StateFlagHolder)tag).enabled) {
								break;
							}
						}
					}
				}
			} else {
				// For a single record, a touch on panel_txt_right returns that panel. Any other
				// touch returns the whole container, so the row acts as one target.
				if (formEntity.recordCount == 1) {
					View child = findHitChild(itemContainer, hitX, hitY);
					while (child != null && child instanceof ViewGroup) {
						hitX = hitX - child.getLeft();
						hitY = hitY - child.getTop();
						child = findHitChild(child, hitX, hitY);
						if (child != null && child.getId() == R.id.panel_txt_right) {
							view = child;
							break;
						}
					}
					
					if (view == null) {
						view = itemContainer;
					}
					return view;
				} else {
					// With several records in one column, the direct child under the touch is
					// returned: a row or a divider line.
					view = findHitChild(itemContainer, hitX, hitY);
				}
			}
		}
		
		return view;
	} 
	
	@Override
	public final Enum getStyle() {
		return NdDataConst.FormStyle.TOP_TXT;
	}
	
	@Override
	public final void onDataBound(Object data, Bundle bundle) {
		super.onDataBound(data, bundle);

		View panel = null;
		if (data != null) {
			if (data instanceof FormEntity) {
				FormEntity entity = (FormEntity) data;
				formEntity = entity;
				
				// the container is rebuilt on every bind
				itemContainer = null;
				if (itemContainer == null) {
					LinearLayout container = new LinearLayout(getContext());
					container.setOrientation(LinearLayout.VERTICAL);
					itemContainer = container;
				}			
				
				if (entity != null && entity.style == NdDataConst.FormStyle.TOP_TXT &&
						entity.dataItemList != null && !entity.dataItemList.isEmpty()) {
					
					boolean hasEndDriver = false;
					int itemTabIndex = 0;
					// Without a bundle there is no header and no end divider, and the tab index is
					// 0.
					if (bundle != null) {
						hasEndDriver = bundle.getBoolean("tag_show_end_driver", false);
						itemTabIndex = bundle.getInt("item_sub_tab_index", 0);
						int formType = bundle.getInt("formtype", 0);
						switch (formType) {
						case 9:
						case 10:
						case 11:
						case 12: {
							LinearLayout item = new LinearLayout(getContext());
							item.setOrientation(LinearLayout.HORIZONTAL);
							item.setGravity(Gravity.CENTER_VERTICAL);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
									ReaderUtils.dpToPixels(45));
							itemContainer.addView(item, lp);
							
							LinearLayout flag = new LinearLayout(getContext());
							flag.setBackgroundResource(R.color.uniform_red);
							attachView(flag, 4);
							item.addView(flag, new LinearLayout.LayoutParams(ReaderUtils.dpToPixels(5), LayoutParams.MATCH_PARENT));
							
							TextView tv = new TextView(getContext());
							tv.setGravity(Gravity.CENTER_VERTICAL);
							tv.setTextColor(getResources().getColor(R.color.uniform_black));
							tv.setTextSize(16);
							tv.setSingleLine(true);
							tv.setText(entity.caption);
							attachView(tv, 2);
							LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							tvLp.leftMargin = ReaderUtils.dpToPixels(7.5f);
							item.addView(tv, tvLp);
							
							LinearLayout line = new LinearLayout(getContext());
							line.setBackgroundResource(R.drawable.line_rank_style_repeat);
							itemContainer.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							break;
						}
						default:
							break;
						}
					}
					
					int recordCount = entity.recordCount;
					int dataSize = entity.dataItemList.size();
					// For example, recordCount 50 with 20 loaded items gives page 1, size 20, 50
					// records. The null check keeps the first record if the entity is bound again
					// before onPrepare.
					if (recordCount > dataSize) {
						if (pagination == null) {
							pagination = new BaseNdData.ExtendPagination();
							pagination.tabIndex = itemTabIndex;
							pagination.pageIndex = 1;
							pagination.pageSize = dataSize;
							pagination.recordNum = entity.recordCount;
							pagination.listButtonAction = entity.listButtonAction;
							pagination.formView = this;
						}
					}
					
					// A rowCol of 0 or less is treated as one column.
					int columnSize = 1;
					if (entity.rowCol > 0) {
						columnSize = entity.rowCol;
					}
					
					// Rounds up: 7 items in 3 columns give 3 rows, and the last row has two items
					// plus one empty filler.
					int rowSize = dataSize % columnSize == 0?dataSize / columnSize : (dataSize / columnSize) + 1;
					
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ReaderUtils.dpToPixels(55));
					ilp.weight = 1;
					LinearLayout.LayoutParams linep = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					for (int row = 0; row < rowSize; row++) {
						LinearLayout rowLayout = new LinearLayout(getContext());
						rowLayout.setOrientation(LinearLayout.HORIZONTAL);
						rowLayout.setGravity(Gravity.CENTER_VERTICAL);
						for (int col = 0; col < columnSize; col++) {
							int index = row * columnSize + col;
							View view = null;
							boolean isOpaque = false;
							// Positions past the data, or items that are not StyleForm3, become
							// empty LinearLayouts, and the divider after them is invisible.
							if (index < dataSize) {
								FormEntity.StyleForm itemForm = entity.dataItemList.get(index);
								if (itemForm != null) {
									if (itemForm instanceof FormEntity.StyleForm3) {
										FormEntity.StyleForm3 form3 = (FormEntity.StyleForm3)itemForm;
										view = createItemView(index, form3); 
										if (view != null) {
											isOpaque = true;
											
											// The whole cell is clickable only without rightHref;
											// otherwise createItemView wires the left label and
											// the right panel instead.
											if (TextUtils.isEmpty(form3.rightHref)) {
												bindClickListener(view, entity.style, form3);
											}
										}
									}
								}
							}
							
							if (view == null) {
								view = new LinearLayout(getContext());
								isOpaque = false;
							}
							
							// Two columns alternate backgrounds by row: even rows use the "other"
							// selector, odd rows the "mix" selector.
							if (columnSize == 2) {
								view.setBackgroundResource(row % 2 == 0? R.drawable.bg_other_style_item_selector 
										: R.drawable.bg_mix_style_item_selector);
							} else {
								view.setBackgroundResource(R.drawable.bg_style_item_selector);
							}					
							// Each cell gets its own StateFlagHolder, which getChildView reads to
							// decide where a grid touch stops.
							StateFlagHolder tag = new StateFlagHolder();
							view.setTag(tag);
							rowLayout.addView(view, ilp);
							
							// The vertical divider goes between columns, never after the last one.
							// It is visible only when the cell to its left has content.
							if (col != columnSize - 1) {
								LinearLayout repeat = new LinearLayout(getContext());
								repeat.setBackgroundResource(R.drawable.line_row_style_repeat);
								repeat.setVisibility(isOpaque? View.VISIBLE : View.INVISIBLE);
								rowLayout.addView(repeat, linep);
							}
						}
						itemContainer.addView(rowLayout, lp);
						
						// A horizontal line follows every row except the last, which gets one only
						// when "tag_show_end_driver" is set.
						if (row != rowSize - 1 || (row == rowSize - 1 && hasEndDriver)) {
							LinearLayout line = new LinearLayout(getContext());
							line.setBackgroundResource(R.drawable.line_rank_style_repeat);
							itemContainer.addView(line, lp);
						}
					}
				}
				
				panel = itemContainer;
			} else if (data instanceof FormEntity.StyleForm) {
				FormEntity.StyleForm styleForm = (FormEntity.StyleForm) data;
				// In this branch the bundle is read without a null check.
				int dataIndex = bundle.getInt("data_index");
				bundle.getInt("data_size");
				if (styleForm != null) {
					if (styleForm instanceof FormEntity.StyleForm3) {
						FormEntity.StyleForm3 form3 = (FormEntity.StyleForm3)styleForm;
						panel = createItemView(dataIndex, form3);
					}
				}
			}
		}
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutView(panel, lp);
	}
	
	/**
	 * A "searchbook" link centers the label, removes its padding and caps it at 5 ems. Text is
	 * trimmed, and empty text hides the label.
	 */
	private void bindLabel(View view, int viewId, String textStr , String linkStr) {
		if (view == null || viewId == 0) {
			return;
		}
		
		TextView tv = (TextView)view.findViewById(viewId);
		if (!TextUtils.isEmpty(linkStr)) {
			NdActionLink act = NdActionLink.parse(linkStr);
			if (act != null && "searchbook".equals(act.getName())) {
				View panel_top_txt = view.findViewById(R.id.panel_top_txt);
				if (panel_top_txt != null) {
					panel_top_txt.setPadding(0, 0, 0, 0);
					if (panel_top_txt instanceof LinearLayout) {
						((LinearLayout)panel_top_txt).setGravity(Gravity.CENTER);
					}
				}
				ViewGroup.LayoutParams lp = tv.getLayoutParams();
				if (lp != null && lp instanceof LinearLayout.LayoutParams) {
					((LinearLayout.LayoutParams) lp).height = LayoutParams.WRAP_CONTENT;
					((LinearLayout.LayoutParams) lp).width = LayoutParams.WRAP_CONTENT;
					((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER;
					((LinearLayout.LayoutParams) lp).weight = 0;
					tv.setLayoutParams(lp);
					tv.setMaxEms(5);
				}
				tv.setPadding(0, 0, 0, 0);
				tv.setGravity(Gravity.CENTER);
			}
		}
		if (!TextUtils.isEmpty(textStr)) {
			tv.setText(textStr.trim());
		}else {
			tv.setVisibility(View.GONE);
		}
		attachView(tv, 2);
	}
	
	private void bindIcon(View view, int viewId, String url) {
		// Does nothing until drawablePullover is set. Icons are drawn as 30dp squares.
		if (view == null || viewId == 0 || drawablePullover == null) {
			return;
		}
		
		IconView icon = (IconView)view.findViewById(viewId);
		if (icon != null) {
			icon.setDrawablePullover(drawablePullover);
			int width = ReaderUtils.dpToPixels(30);
			int height = width;
			icon.setIconShape(width, height);

			icon.setIcon(url);
		}
	}
	
	private View createItemView(int index, FormEntity.StyleForm3 item) {
		View view = null;
		if (item != null) {
			view = View.inflate(getContext(), R.layout.style_top_txt, null);
			boolean hasIndex = item.hasSort;
			if (view != null) {
				TextView itemNum = (TextView)view.findViewById(R.id.sort);
				// The first three positions get a red badge and the rest gray. The badge shows
				// index + 1, so index 2 shows "3" in red and index 3 shows "4" in gray.
				itemNum.setBackgroundResource(index < 3 ? R.drawable.icon_sort_red : R.drawable.icon_sort_gray);
				itemNum.setText(String.valueOf(index + 1));
				itemNum.setVisibility(hasIndex ? View.VISIBLE : View.GONE);
				attachView(itemNum, 10);
			}
			
			bindIcon(view, R.id.icon_left, item.leftIcon);
			bindLabel(view, R.id.sty_label_left, item.left , item.leftHref);
			bindIcon(view, R.id.icon_right, item.rightIcon);
			bindLabel(view, R.id.sty_label_right, item.right, null);
			
			// With rightHref set, both the left label and the right panel get bindClickListener.
			// StyleTopTxtClickListener is then set on the right panel, replacing any click
			// listener it had before.
			if (!TextUtils.isEmpty(item.rightHref)) {
				bindClickListener(view.findViewById(R.id.sty_label_left), item.getFormStyle(), item);
				bindClickListener(view.findViewById(R.id.panel_txt_right), item.getFormStyle(), item);
				view.findViewById(R.id.panel_txt_right)
					.setOnClickListener(new StyleTopTxtClickListener(StyleTopTxtFormView.this, item));
			}
		}

		return view;
	}
	
	@Override
	public final void onDataChanged(Object data, Bundle bundle) {
		// Only the form on the current tab reports. hasNext selects styleViewMoreListener over
		// styleLayoutMoreListener, and onLoading gets true when there is no pagination.
		if (tabIndex == curTabIndex) {
			if (hasNext) {
				if (styleViewMoreListener != null) {
					styleViewMoreListener.onPagination(pagination);
					styleViewMoreListener.onLoading(pagination == null);
				}
			} else {
				if (styleLayoutMoreListener != null) {
					styleLayoutMoreListener.onPagination(pagination);
					styleLayoutMoreListener.onLoading(pagination == null);
				}
			}
		}
	}

	@Override
	public final void onPrepare() {
		super.onPrepare();
		// Clearing here lets the next bind create a fresh pagination from the new entity.
		pagination = null;
	}
}
