/*
 * Builds one list row per detection item config and draws the rows with a view-holder pattern.
 * Each row starts as "Undetected", with its icon looked up by drawable name. update takes a task
 * status event and finds the row by task id. It reports that row's index to an optional
 * RollToItemCallback, rewrites the row's result text, icon and color, and redraws the list. Colors
 * and drawables are read through API-level checks that choose whichever resource overload the
 * running platform offers.
 */
package com.fennevio.app.lmsapad.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.app.lmsalibrary.hardwaredetection.config.DetectItemConfig;
import com.fennevio.app.lmsalibrary.hardwaredetection.task.HwDetectTaskStatusChangedEventArgs;
import com.fennevio.app.lmsapad.LmsaPadApplication;
import com.fennevio.app.lmsapad.R;
import com.fennevio.app.lmsapad.hardwaredetection.HwItemViewModels.OneKeyDetectColumnItemViewModel;

import java.util.ArrayList;
import java.util.List;

public class OneKeyDetectionAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	/**
	 * One view model per config, in the order the constructor received them. Positions in getView
	 * and indexes passed to the callback refer to this list.
	 */
	List<OneKeyDetectColumnItemViewModel> viewModels;
	private Context mContext;
	Resources resources;

	public OneKeyDetectionAdapter(Context context, List<DetectItemConfig> items) {
		inflater	= LayoutInflater.from(context);
		mContext = context;
		resources= mContext.getResources();
		// loadItemData reads resources and mContext, so both must be assigned before this call.
		viewModels= loadItemData(items);
	}

	/**
	 * Can be assigned directly or through the setter. While it is null, update still changes rows
	 * but reports no index.
	 */
	public RollToItemCallback mRollToItemCallback;

	public RollToItemCallback getmRollToItemCallback() {
		return mRollToItemCallback;
	}

	public void setmRollToItemCallback(RollToItemCallback mRollToItemCallback) {
		this.mRollToItemCallback = mRollToItemCallback;
	}

	private List<OneKeyDetectColumnItemViewModel> loadItemData(List<DetectItemConfig> items){
		List<OneKeyDetectColumnItemViewModel> result = new ArrayList<>();
		if(items !=null) {
			for (DetectItemConfig item : items) {
				OneKeyDetectColumnItemViewModel viewModel = new OneKeyDetectColumnItemViewModel();
				viewModel.setTitle(item.getTitle());
				viewModel.setIcon(getDrawableByName(item.getIcon()));
				viewModel.setTaskId(item.getId());
				// This starting state matches what update applies for task status 2 with detect
				// result 0.
				viewModel.setResult("Undetected");
				viewModel.setResultIcon(null);
				viewModel.setResultTextColor(getColorById(R.color.dialog_one_key_detection_undetected));
				result.add(viewModel);
			}
		}
		return result;
	}

	/**
	 * Only redraws; the view models stay as they are.
	 */
	public void setData(){

		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return viewModels==null?0:viewModels.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change if the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView ==null){
			// Inflated with no parent, the row has no layout params until the list attaches it,
			// which is why the height change below is posted.
			convertView = inflater.inflate(R.layout.one_key_detection_item,null);
			viewHolder = new ViewHolder();

			viewHolder.rl_onekey_detection = convertView.findViewById(R.id.rl_onekey_detection);
			viewHolder.tv_title = convertView.findViewById(R.id.hw_onekey_item_title);
			viewHolder.imv_icon = convertView.findViewById(R.id.hw_onekey_item_icon);
			viewHolder.tv_check = convertView.findViewById(R.id.hw_onekey_item_result);
			viewHolder.imv_result = convertView.findViewById(R.id.hw_onekey_item_result_icon);
			convertView.setTag(viewHolder);
			final ViewHolder finalViewHolder =viewHolder;
			// The posted task runs after the row is attached, when getLayoutParams returns the
			// list's AbsListView.LayoutParams. On a 1200 px tall screen the row gets 1200 * 0.093
			// = 111.6, cast to 111 px.
			viewHolder.rl_onekey_detection.post(new Runnable() {
				@Override
				public void run() {
					AbsListView.LayoutParams params = (AbsListView.LayoutParams) finalViewHolder.rl_onekey_detection.getLayoutParams();
					params.height = (int) (LmsaPadApplication.screenHeight*0.093);
					finalViewHolder.rl_onekey_detection.setLayoutParams(params);
				}
			});
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// New and recycled rows alike get all five fields rebound, so a reused row keeps nothing
		// from its previous position; a null result icon clears the image.
		OneKeyDetectColumnItemViewModel viewModel = viewModels.get(position);
		viewHolder.imv_icon.setImageDrawable(viewModel.getIcon());
		viewHolder.tv_title.setText(viewModel.getTitle());
		viewHolder.tv_check.setText(viewModel.getResult());
		viewHolder.tv_check.setTextColor(viewModel.getResultTextColor());
		viewHolder.imv_result.setImageDrawable(viewModel.getResultIcon());
		return convertView;
	}

	private Drawable getDrawableByName(String Name)
	{

		// getIdentifier returns 0 when no drawable has this name, and getDrawable(0) then throws
		// Resources.NotFoundException.
		int resource = resources.getIdentifier(Name, "drawable", mContext.getPackageName());

		Drawable drawable = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
			drawable = resources.getDrawable(resource,null);
		}else
			drawable = resources.getDrawable(resource);
		return drawable;
	}


	private Drawable getDrawableById(int id){
		Drawable drawable = null;
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
			drawable = resources.getDrawable(id,null);
		}else
			drawable = resources.getDrawable(id);
		return drawable;
	}

	private int getColorById(int id){
		// The -1 is always replaced by one of the two branches.
		int color = -1;
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
			color = resources.getColor(id,null);
		}else
			color = resources.getColor(id);
		return color;
	}




	/**
	 * Cached in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		private TextView tv_title;
		private ImageView imv_icon;
		private TextView tv_check;
		private ImageView imv_result;
		private RelativeLayout rl_onekey_detection;
	}

 	/**
 	 * Finds the row whose task id matches the event and passes that row's index to the roll
 	 * callback, if one is set. It then sets the row's result and redraws. An event for a task id
 	 * that no row holds changes nothing.
 	 */
 	public void update(HwDetectTaskStatusChangedEventArgs e){
		if(viewModels ==null)
			return;
		OneKeyDetectColumnItemViewModel viewModel = null;
		for(int i =0;i <viewModels.size();i++){
			viewModel = viewModels.get(i);
			if(viewModel.getTaskId().equals(e.getTaskId())){
				if(mRollToItemCallback!=null){
					mRollToItemCallback.rollToItem(i);
				}
				break;
			}
			// no matching task leaves no view model selected
			viewModel = null;
		}
		if(viewModel ==null)
			return;
 		// Status 0 shows the running state. Status 2 maps the detect result 0, 1 or 2 to
 		// Undetected, Abnormal or Normal. Any other status or result leaves the row as it was, but
 		// the list still redraws.
 		switch (e.getTaskStatus()){
			case 0:
				viewModel.setResult("Being Tested");
				viewModel.setResultIcon(getDrawableById(R.drawable.one_key_detection_checking));
				viewModel.setResultTextColor(getColorById(R.color.dialog_one_key_detection_normal));
				break;
			case 2:
				switch (e.getDetectResult()){
					case 0:
						viewModel.setResult("Undetected");
						viewModel.setResultIcon(null);
						viewModel.setResultTextColor(getColorById(R.color.dialog_one_key_detection_undetected));
						break;
					case 2:
						viewModel.setResultIcon(getDrawableById(R.drawable.one_key_detection_normal));
						viewModel.setResult("Normal");
						viewModel.setResultTextColor(getColorById(R.color.dialog_one_key_detection_normal));
						break;
					case 1:
						viewModel.setResultIcon(getDrawableById(R.drawable.one_key_detection_abnormal));
						viewModel.setResult("Abnormal");
						viewModel.setResultTextColor(getColorById(R.color.dialog_one_key_detection_abnormal));
						break;
				}
				break;
		}
		notifyDataSetChanged();

	}

	/**
	 * Receives the index of the row an event matched, before that row's values change.
	 */
	public interface RollToItemCallback{

		void	rollToItem(int position);

	}
}
