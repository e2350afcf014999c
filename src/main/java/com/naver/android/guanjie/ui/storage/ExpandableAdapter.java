/*
 * Feeds a two-level expandable list of storage groups and their child entries, building each row
 * from a cached holder and binding its title, sizes, checkbox and icons. A group row shows its
 * selected size beside its full size in parentheses, or a dimmed clean layer when the group holds
 * nothing. Checkbox clicks flip the model state in the shared group list. SetGroupCapacity then
 * recomputes the group's checked flag and the header totals, shown in views looked up from the
 * hosting activity, and asks the list to rebind. Groups at index 0 and 1 get checkable child rows;
 * later groups use a category row without a checkbox.
 */
package com.naver.android.guanjie.ui.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.data.CategoryChild;
import com.naver.android.guanjie.data.Child;
import com.naver.android.guanjie.data.Group;
import com.naver.android.guanjie.ui.TopActivity;
import com.naver.android.guanjie.util.FileUtils;
import com.naver.android.guanjie.util.SizeUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Shared model: the adapter reads and toggles these groups and children in place, on the same
	 * list object the constructor received.
	 */
	private ArrayList<Group> groupList = null;
	/**
	 * Light font applied to every text in group and child rows; loaded once here rather than on
	 * each bind.
	 */
	private Typeface fontRobotoLight = null;
	public final Activity context;
	/**
	 * These four views are found through the activity on the first SetGroupCapacity call and
	 * reused afterwards, so the activity's layout must contain their ids.
	 */
	MyView view;
	int count;
	TextView topText;
	TextView topText2;
	RelativeLayout topLayout;
	
	public ExpandableAdapter(Activity context, ArrayList<Group> groupList) {
		this.context = context;
		this.groupList = groupList;
		this.fontRobotoLight = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Light.ttf");
		
		count = 0;
	}
	
	public int getGroupCount() {
		return groupList.size();
	}
	
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getChildItem(childPosition);
	}

	/**
	 * Ids are plain positions; because hasStableIds returns false, the list does not rely on them
	 * to track rows across data changes.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {
		
		final Group group = (Group)getGroup(groupPosition);
		final int groupPos = groupPosition;
		final boolean expaneded = isExpanded;
		ViewHolder holder;
		
		// Only a freshly inflated row gets its sizes, margins, paddings and fonts; a recycled row
		// keeps them and only has its content rebound below.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = NCleaner.inflater.inflate(R.layout.list_item, null);
			
			holder.image = (ImageView) convertView.findViewById(R.id.arrow);
			SizeUtils.setViewSize(holder.image, R.dimen.capacity_arrow_width, R.dimen.capacity_arrow_height);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
			lp.rightMargin = SizeUtils.getAdjustedPxSize(R.dimen.capacity_right_margin_of_arrow);
			holder.image.setLayoutParams(lp);
			
			holder.layout = (LinearLayout)convertView.findViewById(R.id.backLayout);
			lp = (LinearLayout.LayoutParams) holder.layout.getLayoutParams();
			lp.height = SizeUtils.getAdjustedPxSize(R.dimen.capacity_content_height);
			holder.layout.setLayoutParams(lp);
			holder.layout.setPadding(SizeUtils.getAdjustedPxSize(R.dimen.capacity_list_padding), 0,
								 SizeUtils.getAdjustedPxSize(R.dimen.capacity_list_padding), 0);
			
			holder.title = (TextView)convertView.findViewById(R.id.group_title);
			holder.title.setTypeface(fontRobotoLight);
			SizeUtils.setTextSize(holder.title, R.dimen.txt_capacity_list_title);
			holder.title.setMaxWidth(SizeUtils.getAdjustedPxSize(R.dimen.capacity_list_text_width));
			
			holder.selectCapacity= (TextView)convertView.findViewById(R.id.group_select_capacity);
			holder.selectCapacity.setTypeface(fontRobotoLight);
			SizeUtils.setTextSize(holder.selectCapacity, R.dimen.txt_capacity_capacity);
			
			holder.capacity = (TextView)convertView.findViewById(R.id.group_capacity);
			holder.capacity.setTypeface(fontRobotoLight);
			SizeUtils.setTextSize(holder.capacity, R.dimen.txt_capacity_capacity);
			
			holder.chBox = (CheckBox)convertView.findViewById(R.id.group_chBox);
			SizeUtils.setViewSize(holder.chBox, R.dimen.btn_capacity_width_checkbox, R.dimen.btn_capacity_checkbox);
			
			holder.clean = (LinearLayout)convertView.findViewById(R.id.layer_clean);
			holder.noclean = (LinearLayout)convertView.findViewById(R.id.layer_noclean);
			
			holder.infoBtn = (ImageButton)convertView.findViewById(R.id.group_info_btn);
			SizeUtils.setViewSize(holder.infoBtn, R.dimen.btn_info_capacity, R.dimen.btn_info_capacity);
			
			holder.cleanText = (TextView)convertView.findViewById(R.id.noCleanText);
			holder.cleanText.setTypeface(fontRobotoLight);
			SizeUtils.setTextSize(holder.cleanText, R.dimen.txt_capacity_list_title);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		holder.title.setText(group.getTitle());
		
		// The arrow reflects the expanded state; for an empty group the else branch below
		// overwrites it with the dimmed arrow, so this step must come first.
		if(isExpanded){
			holder.image.setImageResource(R.drawable.btn_arrow_up_normal);
		}else{
			holder.image.setImageResource(R.drawable.btn_arrow_down);
		}
		
		long size = group.getCapacity();

		// A positive total shows the sizes and checkbox layer, while zero shows the clean layer.
		// The title colour is set in both branches because a recycled row may still carry the
		// other state's colour.
		if(size > 0){
			holder.clean.setVisibility(View.GONE);
			holder.noclean.setVisibility(View.VISIBLE);
			
			long selectSize = group.getSelectCapacity();
			holder.selectCapacity.setText(FileUtils.getFileSizeStringWithUnit(selectSize));
			holder.capacity.setText("(" + FileUtils.getFileSizeStringWithUnit(size) + ")");
			holder.capacity.setVisibility(View.VISIBLE);
			holder.chBox.setChecked(group.getChecked());
			// A new listener is attached on every bind so it captures this row's current group
			// position.
			holder.chBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The model is toggled first so that group.getChecked() below reads the new
					// state; group and groupList.get(groupPos) are the same object.
					groupList.get(groupPos).toggle();
					boolean groupIsChecked = group.getChecked();
					
					// Only the group at index 2 shows this warning, and only when it has just
					// become checked.
					if(groupPos == 2 && groupIsChecked == true){
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						dialog.setMessage(context.getString(R.string.capacity_large_alert));
						dialog.setPositiveButton(context.getString(R.string.capacity_yes), null);
						dialog.show();
					}
					
					// Every non-null child copies the group's new state, so checking a group
					// selects all its entries and unchecking clears them all.
					int childCount = group.getChildrenCount();
					for( int i = 0 ; i < childCount; i++){
						Child child = group.getChildItem(i);
						if (child != null) {
							child.setChecked(groupIsChecked);
						}
					}
					// Recomputes the header from the children just updated and triggers a rebind
					// so the visible child checkboxes match the model.
					SetGroupCapacity(groupPos, true);
				}
			});
			holder.title.setTextColor(Color.BLACK);
		}else{
			holder.clean.setVisibility(View.VISIBLE);
			holder.noclean.setVisibility(View.GONE);
			holder.title.setTextColor(0xFFACACAC);
			holder.image.setImageResource(R.drawable.btn_arrow_dimmed_down);
		}
		
		// Keeping the checkbox and the info button unfocusable lets the row itself still take
		// clicks for expanding and collapsing.
		holder.chBox.setFocusable(false);
		holder.infoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check code passed on is 1 for checked, 0 for unchecked, and 2 when the group
				// has no children.
				ViewData viewData = new ViewData();
				viewData.setTitle(groupList.get(groupPos).getTitle());
				if(groupList.get(groupPos).getChildrenCount() > 0){
					viewData.setCheck(groupList.get(groupPos).getChecked()?1:0);
				}else{
					viewData.setCheck(2);
				}
				viewData.setbExpanded(expaneded);
				
				// Walks three parents up from the button to the row view, whose top and bottom
				// give the row's place in the list.
				View tempView = (View)v.getParent().getParent().getParent();
				viewData.setListTop(tempView.getTop());
				viewData.setListBottom(tempView.getBottom());
				
				Rect rect = new Rect();
				((View)tempView.getParent()).getLocalVisibleRect(rect);
				// Distance from the visible bottom of the list container to the bottom of the
				// screen; for example, height 1920, status bar 75 and rect.bottom 1500 give 345.
				viewData.setParentPos(SizeUtils.getDeviceHeight(context) - SizeUtils.getStatusBarSize() - rect.bottom);
				
				Intent intent = new Intent(context, TopActivity.class);
				intent.putExtra("value", viewData);
				context.startActivity(intent);
			}
		});
		
		holder.infoBtn.setFocusable(false);
		
		return convertView;
	}	
	
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Recomputes one group's checked flag from its children, then sums selected and full capacity
	 * over all groups for the header. With bRefreshView it also pushes the selected total to the
	 * custom view and its button. It always ends with notifyDataSetChanged, so rows rebind after
	 * any call.
	 */
	public void SetGroupCapacity(int groupPos, boolean bRefreshView){
		int childCount = groupList.get(groupPos).getChildrenCount();
		// Starts true, so a group with no children ends up checked; any single unchecked child
		// clears it.
		boolean allchecked = true;
		long size = 0;

		for( int i = 0; i < childCount; i++ ){
			Child child = groupList.get(groupPos).getChildItem(i);
			if(!child.getChecked()) { 
				allchecked = false;
				
				if(child instanceof CategoryChild) {
					CategoryChild tmpChild = (CategoryChild)child;
					size = size + tmpChild.getSelectCapacity();
				}
				continue;
			}
			else {
				size = size + child.getCapacity();
			}
		}
		
		// The flag is written directly rather than toggled, so after this call the group matches
		// its children.
		groupList.get(groupPos).setChecked(allchecked);
		
		Iterator<Group> iter = groupList.iterator();
		long entireCapacity = 0;	//All group checked capacity;
		long totalCapacity = 0;		//All group capacity;
		
		// Totals cover every group, not only groupPos: selected sizes 3 and 0 with full sizes 10
		// and 5 give an entire capacity of 3 and a total capacity of 15.
		while(iter.hasNext()) {
			Group groupTemp = iter.next();
			entireCapacity += groupTemp.getSelectCapacity();
			totalCapacity += groupTemp.getCapacity();
		}
		
		if(view == null){
			view = (MyView)context.findViewById(R.id.view);
		}
		
		if(topText == null){
			topText = ((TextView)context.findViewById(R.id.topText));
			topText.setTypeface(NCleaner.fontRobotoRegular);
		}
		
		if(topText2 == null){
			topText2 = ((TextView)context.findViewById(R.id.topText2));
			topText2.setTypeface(NCleaner.fontRobotoRegular);
		}
		
		if(topLayout == null){
			topLayout = (RelativeLayout)context.findViewById(R.id.topLayout);
		}
		
		String tempText = FileUtils.getFileSizeStringWithUnit(entireCapacity);
		String tempText2 = FileUtils.getFileSizeStringWithUnit(totalCapacity);
		topText.setText(tempText);
		// The full total appears in parentheses after the selected total, followed by a localized
		// label.
		topText2.setText(" (" + tempText2 + ") " + context.getString(R.string.capacity_trash_ok));

		if(bRefreshView){
			// The button is enabled only when something is selected; a selected total of 0
			// disables it.
			if(entireCapacity == 0){
				view.setButtonStatus(false);
			}else{
				view.setButtonStatus(true);
			}
			view.setCapacity(entireCapacity);
			view.invalidate();
			topLayout.setBackgroundColor(0xFFFD6590);
		}
		
		
		notifyDataSetChanged();
	}

	
	/**
	 * Builds or recycles a child row, and returns null when the group has no child at that
	 * position.
	 */
	public View getChildView(final int groupPosition, final int childPosition,	boolean isLastChild, View convertView, ViewGroup parent) {
		
		ChildViewHolder holder;
		
		final Child child = groupList.get(groupPosition).getChildItem(childPosition);
		if (child == null) {
			return null;
		}
		
		final int groupPos = groupPosition;
		final int childPos = childPosition;
		
		// Groups below index 2 and the others use different layouts and holder fields. A recycled
		// row is therefore reused only when it was built for this same group; otherwise a new row
		// is inflated.
		if(convertView != null && ((ChildViewHolder)convertView.getTag()).groupIndex ==  groupPosition){
			holder = (ChildViewHolder)convertView.getTag();
		}else{
			holder = new ChildViewHolder();
			
			// Index 0 and 1 get the checkable row with an icon; index 2 and above get the category
			// row, which has a selected size and no checkbox.
			if(groupPos < 2){
				
				convertView = NCleaner.inflater.inflate(R.layout.child_item, null);
				
				holder.title = (TextView)convertView.findViewById(R.id.child_title);
				holder.title.setTypeface(fontRobotoLight);
				SizeUtils.setTextSize(holder.title, R.dimen.txt_capacity_list_title);
				
				holder.capacity = (TextView)convertView.findViewById(R.id.child_capacity);
				holder.capacity.setTypeface(fontRobotoLight);
				SizeUtils.setTextSize(holder.capacity, R.dimen.txt_capacity_list_title);
				
				holder.chBox = (CheckBox)convertView.findViewById(R.id.child_chBox);
				SizeUtils.setViewSize(holder.chBox, R.dimen.btn_capacity_width_checkbox, R.dimen.btn_capacity_checkbox);
				
				holder.image = (ImageView)convertView.findViewById(R.id.child_image);
				SizeUtils.setViewSize(holder.image, R.dimen.capacity_list_icon, R.dimen.capacity_list_icon);
				
				holder.content = (LinearLayout)convertView.findViewById(R.id.content);
				SizeUtils.setViewSize(holder.content, SizeUtils.HEIGHT, R.dimen.filelist_capacity_content_height);
				holder.content.setPadding(SizeUtils.getAdjustedPxSize(R.dimen.capacity_list_padding), 0,
											 SizeUtils.getAdjustedPxSize(R.dimen.capacity_list_padding), 0);

			}else{
				convertView = NCleaner.inflater.inflate(R.layout.category_child_item, null);
				
				holder.title = (TextView)convertView.findViewById(R.id.child_title);
				holder.title.setTypeface(fontRobotoLight);
				SizeUtils.setTextSize(holder.title, R.dimen.txt_capacity_list_title);
				
				holder.capacity = (TextView)convertView.findViewById(R.id.child_capacity);
				holder.capacity.setTypeface(fontRobotoLight);
				SizeUtils.setTextSize(holder.capacity, R.dimen.txt_capacity_list_title);
				
				holder.selectCapacity = (TextView)convertView.findViewById(R.id.child_select_capacity);
				holder.selectCapacity.setTypeface(fontRobotoLight);
				SizeUtils.setTextSize(holder.selectCapacity, R.dimen.txt_capacity_list_title);
				
				holder.content = (LinearLayout)convertView.findViewById(R.id.content);
				SizeUtils.setViewSize(holder.content, SizeUtils.HEIGHT, R.dimen.filelist_capacity_content_height);
				holder.content.setPadding(SizeUtils.getAdjustedPxSize(R.dimen.capacity_list_padding), 0,
											 SizeUtils.getAdjustedPxSize(R.dimen.capacity_list_padding), 0);
			}
			
			convertView.setTag(holder);
			// Recorded so the recycling check above can tell which group this row was built for.
			holder.groupIndex = groupPos;
		}

		if(groupPos < 2){
			holder.title.setText(child.getTitle());
			
			long size = child.getCapacity();
			// A size of zero or below shows blank text rather than a formatted zero.
			if(size > 0){
				holder.capacity.setText(FileUtils.getFileSizeStringWithUnit(size));
			}else{
				holder.capacity.setText("");
			}
			if(child.getDrawable() != null){
				holder.image.setImageDrawable(child.getDrawable());
			}
			
			holder.chBox.setChecked(child.getChecked());
			// Toggling one child goes through SetGroupCapacity, which marks the group checked only
			// when all of its children are checked.
			holder.chBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Child tmpChild = groupList.get(groupPos).getChildItem(childPos);
					if(tmpChild != null) {
						tmpChild.toggle();
						SetGroupCapacity(groupPos, true);
					}
				}
			});
			
		}else{
			
			// Children of groups at index 2 and above must be CategoryChild instances, or this
			// cast throws ClassCastException.
			CategoryChild cateChild = (CategoryChild)child;
			holder.title.setText(cateChild.getTitle());
			long size = cateChild.getCapacity();
			long selectSize = cateChild.getSelectCapacity();
			
			// An empty category dims its title and shows the all-clear text in place of sizes.
			// Otherwise both sizes show, and the colour is reset to black for recycled rows.
			if(size == 0){
				holder.title.setTextColor(0xFFACACAC);
				holder.selectCapacity.setVisibility(View.GONE);
				holder.capacity.setText(context.getString(R.string.capacity_all_clear));
			}else{
				holder.selectCapacity.setText(FileUtils.getFileSizeStringWithUnit(selectSize));
				holder.capacity.setText("(" + FileUtils.getFileSizeStringWithUnit(size) + ")");
				holder.title.setTextColor(Color.BLACK);
				holder.selectCapacity.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).getChildrenCount();
	}
	
	/**
	 * Holder for child rows; fields whose views are absent from the inflated layout stay null,
	 * namely chBox and image in category rows and selectCapacity in checkable rows.
	 */
	public class ChildViewHolder{
		TextView title;
		TextView capacity;
		TextView selectCapacity;
		ImageView image;
		CheckBox chBox;
		LinearLayout content;
		int groupIndex;
	}
	
	/**
	 * Holder for group rows, filled once when a row is inflated and read back from the row's tag
	 * on reuse.
	 */
	public class ViewHolder{
		TextView title;
		TextView capacity;
		TextView selectCapacity;
		ImageView image;
		CheckBox chBox;
		LinearLayout clean;
		LinearLayout noclean;
		TextView cleanText;
		ImageButton infoBtn;
		LinearLayout layout;
	}
}
