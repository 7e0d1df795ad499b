/*
 * Lists category names in a dialog. Tapping a row copies that row's id from the activity's
 * category_list into activity.category_id, shows the name on the activity's selector and
 * dismisses. setup() must run before show(), and the names array and category_list are expected to
 * share the same index order.
 */
package jp.solvolin.blog_lite.wedgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.activity.ArticlePostActivity;
import jp.solvolin.blog_lite.post_util.TextProcessing;

public class CategoryListDialog extends Dialog{
	private final ArticlePostActivity activity;
	private ListView categoryListView;
	private String[] categorys;

	public CategoryListDialog(ArticlePostActivity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Stores the names, requests no title before inflating the layout, then binds the list.
	 */
	public void setup(String[] categorys){

		this.categorys = categorys;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.category_list_dialog);

		categoryListView = (ListView) findViewById(R.id.category_list);

		// A null array leaves the list with no adapter and no click listener, so the dialog shows
		// empty.
		if(categorys == null) return;

		CategoryListAdapter categoryListAdapter = new CategoryListAdapter(categorys);

		categoryListView.setAdapter(categoryListAdapter);
		categoryListView.setOnItemClickListener(new CategoryListListner());
	}

	private class CategoryListListner implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			//ここでカテゴリID 選択されたカテゴリー TO 記事投稿
			activity.category_id = activity.category_list.get(position).get("id");
			// The selector label gets the name after passing through TextProcessing.textOmission
			// with 9 and true.
			activity.categorySelect.setText(
					TextProcessing.textOmission(categorys[position], 9, true));

			dismiss();

		}
	}

	private class CategoryListAdapter extends BaseAdapter{

		private final String[] categorys;

		public CategoryListAdapter(final String[] objects){
			this.categorys = objects;
		}

		@Override
		public int getCount() {
			return categorys.length;
		}

		@Override
		public Object getItem(int position) {
			return categorys[position];
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, matching the index used to read category_list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused; a row is inflated only when there is none to recycle.
			if(convertView == null){

				LayoutInflater inflater =
						(LayoutInflater)activity.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);

				convertView =
						inflater.inflate(R.layout.category_list_row, null);
			}

			TextView categoryText =
					(TextView)convertView.findViewById(R.id.text_category);

			categoryText.setText(categorys[position]);

			return convertView;
		}
	}
}
