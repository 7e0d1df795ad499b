/*
 * Lists the locally stored drafts that belong to the blog passed in through intent extras, newest
 * first, and lets the user open a draft for editing or delete it. initialize reads the extras and
 * the draft id kept in the "draft" preferences, then retrieveDraftList opens the database, reads
 * every draft, keeps those of currentBlogId and reverses them into draftList, which
 * CustomArrayAdapter reads on each call. onResume and each deletion rebuild draftList through
 * listReload. Every row's label and delete icon share one click listener, which tells them apart
 * by view id and finds the Draft in the view tag. A label opens ArticlePostActivity with that
 * draft's fields. The delete icon opens DeleteDialog, which deletes the draft by key and sets a
 * preference flag when the deleted draft is the one recorded in preferences.
 */
package jp.solvolin.blog_lite.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.solvolin.blog.DaoMaster;
import jp.solvolin.blog.DaoSession;
import jp.solvolin.blog.Draft;
import jp.solvolin.blog.DraftDao;
import jp.solvolin.blog_lite.R;
import jp.solvolin.blog_lite.framework.BlogActivity_Base;
import jp.solvolin.blog_lite.framework.utility.Dumper;
import jp.solvolin.blog_lite.framework.utility.U;

public class DraftListActivity extends BlogActivity_Base
{
	/**
	 * Options menu ids; each value is both the group id and the item id, and onMenuItemSelected
	 * switches on them.
	 */
	private static final class M
	{
		public final static int
			  article_post = 0
			, article_list = 1
			, my_blog_show = 2
			;
	}

	/**
	 * Replaced as a whole by each retrieveDraftList; the adapter reads this field on every call,
	 * so it must be non-null before the adapter is attached.
	 */
	public List<Draft> draftList = null;
	public CustomArrayAdapter adapter;

	private String 		cacheWidthThumbnail;
	/**
	 * Copied from the launching intent's extras and passed on unchanged to every activity started
	 * from here.
	 */
	private String 		currentBlogId
						, currentBlogTitle
						, myBlogUrl
						, enableTwitter
						, enableFacebook
						, postTwitter
						, postFacebook
						;
	/**
	 * Draft id stored under "draft_id" in the "draft" preferences, or -1 when none is stored;
	 * compared with the id of each deleted draft.
	 */
	private long 		currentDraftId;
	/**
	 * Opened lazily by connectDB and closed and cleared in destraction.
	 */
	private SQLiteDatabase db = null;
	private DaoMaster daoMaster = null;
	private DaoSession daoSession = null;
	private DraftDao draftDao = null;
	private final CustomOnClickListener clicklistener = new CustomOnClickListener();
	@Override
	protected void beforeInitialize()
	{
		super.beforeInitialize();
		setContentView(R.layout.draftlist);
	}

	@Override
	protected void initialize()
	{
		// Must run before retrieveDraftList, because the filtering step compares each draft's blog
		// id with currentBlogId.
		getCurrentBlogId();
		retrieveDraftList();
		final ListView listv = getViewById(R.id.draft_list);
		adapter =  new CustomArrayAdapter();
		listv.setAdapter(adapter);
	}
	@Override
	protected void onStart()
	{
	  super.onStart();
	  EasyTracker.getInstance().activityStart(this);
	}
	@Override
	protected void onStop()
	{
	  super.onStop();
	  EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void afterInitialize()
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Each row holds the group id, item id, order, title string resource, show-as-action mode
		// and icon resource, where 0 means no icon.
		int[][] menuPackArray = new int[][]{
				{M.article_post, M.article_post, 0, R.string.menu_article_post, MenuItem.SHOW_AS_ACTION_ALWAYS, android.R.drawable.ic_menu_edit}
				, {M.article_list, M.article_list, 0, R.string.menu_article_list_show, MenuItem.SHOW_AS_ACTION_NEVER, 0}
				, {M.my_blog_show, M.my_blog_show, 0, R.string.menu_my_blog_show, MenuItem.SHOW_AS_ACTION_NEVER, 0}
		};

		for(int[] pack : menuPackArray)
		{
			MenuItem added = menu.add(pack[0], pack[1], pack[2], getString(pack[3]));
			added.setShowAsAction(pack[4]);
			added.setIcon(pack[5]);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId()) {
		case M.article_post:
			call_ArticlePost();
			break;
		case M.article_list:
			call_ArticleList();
			break;
		case M.my_blog_show:
			call_MyBlog();
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	private void call_MyBlog()
	{
		// Opens the "my_blog" extra in whichever app handles ACTION_VIEW for that URI.
		Uri uri = Uri.parse(myBlogUrl);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}
	private void call_ArticleList()
	{
		final Intent i = new Intent(DraftListActivity.this, ArticleListActivity.class);
		// ArticleListActivity gets the blog id under "current_blog_id", while ArticlePostActivity
		// gets it under "blogid".
		i.putExtra("current_blog_id", currentBlogId);
		i.putExtra("current_blog_title", currentBlogTitle);
		i.putExtra("my_blog", myBlogUrl);
		i.putExtra("enable_facebook", enableFacebook);
		i.putExtra("enable_twitter", enableTwitter);
		i.putExtra("post_facebook", postFacebook);
		i.putExtra("post_twitter", postTwitter);
		i.putExtra("cache_width_thumbnail", cacheWidthThumbnail);
		startActivity(i);
		// Finishing removes this list from the back stack, so Back does not return to it.
		finish();
	}
	private void call_ArticlePost()
	{
		final Intent i = new Intent(DraftListActivity.this, ArticlePostActivity.class);
		i.putExtra("blogid", currentBlogId);
		i.putExtra("current_blog_title", currentBlogTitle);
		i.putExtra("my_blog", myBlogUrl);
		i.putExtra("enable_facebook", enableFacebook);
		i.putExtra("enable_twitter", enableTwitter);
		i.putExtra("post_facebook", postFacebook);
		i.putExtra("post_twitter", postTwitter);
		i.putExtra("cache_width_thumbnail", cacheWidthThumbnail);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		this.finish();
	}
	private void getCurrentBlogId()
	{
		final Intent i = getIntent();
		currentBlogId = i.getStringExtra("current_blog_id");
		currentBlogTitle = i.getStringExtra("current_blog_title");
		myBlogUrl = i.getStringExtra("my_blog");
		// Read from preferences rather than from the intent.
		currentDraftId = getCurrentDraftId();
		enableTwitter = i.getStringExtra("enable_twitter");
		enableFacebook = i.getStringExtra("enable_facebook");
		postTwitter = i.getStringExtra("post_twitter");
		postFacebook = i.getStringExtra("post_facebook");
		cacheWidthThumbnail = i.getStringExtra("cache_width_thumbnail");
	}
	
	private long getCurrentDraftId()
	{
		final SharedPreferences pref = getSharedPreferences("draft", MODE_PRIVATE);
		return pref.getLong("draft_id", -1);
	}
	private void setArticleClearFlag()
	{
		final SharedPreferences pref = getSharedPreferences("draft", MODE_PRIVATE);
		pref.edit().putBoolean("article_clear", true).commit();
	}
	@Override
	protected void destraction()
	{
		db.close(); db = null;
		daoMaster = null;
		daoSession = null;
		draftDao = null;
	}

	private void connectDB()
	{
		// Reopens everything when any of the four is null, for example after destraction has
		// cleared them.
		if( db == null || daoMaster == null || daoSession == null || draftDao == null )
		{
		    DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getApplicationContext(), "blog-db", null);
            db = helper.getWritableDatabase();
            daoMaster = new DaoMaster(db);
            daoSession = daoMaster.newSession();
			draftDao = daoSession.getDraftDao();
		}
	}

	private void retrieveDraftList()
	{
		connectDB();
		final String columnDate = DraftDao.Properties.Date.columnName;
		// Sorted oldest first by the date column; sortList later reverses it, so the final order
		// is newest first.
		final String orderBy = columnDate + " COLLATE LOCALIZED ASC";
		final Cursor cursor = db.query(draftDao.getTablename(), draftDao.getAllColumns(), null, null, null, null, orderBy);
		final List<Draft> resultList = new ArrayList<Draft>();
		
		// moveToFirst returns false on an empty cursor, so the loop is skipped and the list stays
		// empty.
		for(boolean isEOC = cursor.moveToFirst(); isEOC; isEOC = cursor.moveToNext())
		{
			// Columns are read by index in the order getAllColumns returns them; the date column
			// holds epoch milliseconds.
			final Long _id = cursor.getLong(0);
			final String subject = cursor.getString(1);
			final String textbody = cursor.getString(2);
			final String blog_id = cursor.getString(3);
			final String category_id = cursor.getString(4);
			final String article_id = cursor.getString(5);
			final Date date = new Date(cursor.getLong(6));

			resultList.add(new Draft(_id, subject, textbody, blog_id, category_id, article_id, date));
		}

		cursor.close();
		// Filters by blog first, then reverses what remains.
		draftList = sortList(deleteAnotherBlog(resultList));
	}

	// Returns the list in reverse order (newest first)
	private List<Draft> sortList(List<Draft> list)
	{
		// Fills a new list from the last index down; the loop variable only counts iterations. For
		// example, [a, b, c] has length 3, so indexes 2, 1, 0 are added, giving [c, b, a]. An
		// empty list is returned as is.
		int length = list.size();
		List<Draft> newList;
		if( length > 0)
		{
			newList = new ArrayList<Draft>();
			Dumper.d("---------length-----------"+length);
			for( Draft v : list )
			{
				newList.add(list.get(length-1));
				length = length - 1;
			}
			Dumper.d("-------newList--------"+newList);
		}
		else
		{
			newList = list;
		}
		return newList;
	
	}
	
	private List<Draft> deleteAnotherBlog(List<Draft> draftList)
	{
		// Removes through the iterator so the list can shrink while it is being walked; the same
		// list object is changed and returned.
		for(final Iterator<Draft> iter = draftList.iterator(); iter.hasNext();)
		{
			Draft draft = iter.next();
			if(!draft.getBlog_id().equals(currentBlogId))
			{
				iter.remove();
			}
		}
		return draftList;
	}
	
	public void delete(long id)
	{
		// draftList still holds the draft until the next listReload.
		draftDao.deleteByKey(id);
	}
	private void listReload()
	{
		// draftList becomes a new list object; notifying the adapter is enough because it reads
		// the field on every call.
		retrieveDraftList();
		adapter.notifyDataSetChanged();
		final ListView l = getViewById(R.id.draft_list);
		l.invalidateViews();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads on every resume, so drafts saved or deleted in other screens show up here.
		listReload();
	}
	public class CustomArrayAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return draftList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return draftList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The list position doubles as the row id; it is not the draft's database key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			// A recycled row view is reused, and a row is inflated only when none is given.
			if( v == null )
			{
				LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(R.layout.draftlist_row, null);
			}
			Draft d = draftList.get(position);
			if( d != null )
			{
				LinearLayout labelWrapper = (LinearLayout)v.findViewById(R.id.wrap_label);
				labelWrapper.setOnClickListener(clicklistener);
				// Both the label and the delete icon carry the Draft as their tag, so the shared
				// listener can find it.
				labelWrapper.setTag(d);
				TextView title = (TextView)v.findViewById(R.id.article_subject);
				title.setText(d.getSubject());
				TextView textBody = (TextView)v.findViewById(R.id.article_textbody);
				String textBodyString = convertBRTag(d.getTextbody());
				// The preview drops br tags and line feeds, then keeps the first 19 characters of
				// any text longer than 20. For example, a 25-character body shows 19 characters,
				// while a 20-character body shows in full.
				if( textBodyString.length() > 20 )
				{ 
					textBodyString = textBodyString.substring(0, 19);
				}
				textBody.setText(textBodyString);
				TextView date = (TextView)v.findViewById(R.id.article_draft_date);
				date.setText(U.date2String(d.getDate()));
				ImageView deleteButton = (ImageView)v.findViewById(R.id.article_delete_button);
				deleteButton.setOnClickListener(clicklistener);
				deleteButton.setTag(d);
			}
			return v;
		}
	}
	private static final String convertBRTag(String html)
	{
		// Removes <br>, <br/> and <br /> as well as line feeds, so the preview fits on one line.
		return html.replaceAll("<br\\s*/?>", "").replaceAll("\\n", "");
	}
	private final void onDeleteButton(Draft draft)
	{
		// A null draft deletes nothing, but the list is still reloaded.
		if( draft != null )
		{
			// Compares with the stored id before the row is deleted.
			currentDraftIdCheck(draft);
			delete(draft.getId());			
		}
		listReload();
	}
	private void currentDraftIdCheck(Draft draft)
	{
		// getId() is unboxed here, so the comparison is by value.
		if( currentDraftId == draft.getId() )
		{
			setArticleClearFlag();
		}
		
	}
	/**
	 * Deletion confirmation bound to one Draft; setup must run before show, since it requests the
	 * no-title feature before setting the content view.
	 */
	private class DeleteDialog extends Dialog
	{
		private Draft draft;
		public DeleteDialog( Context context )
		{
			super(context);
		}
		public void setup(Draft draft)
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_draft_delete);
			this.draft = draft;
			setButtonClickLisiner(R.id.select_cancel, R.id.select_ok);
		}
		private void setButtonClickLisiner(int...idSets )
		{
			// One listener serves every button id given.
			final CustomOnClickListner listner = new CustomOnClickListner();
			for( int id : idSets )
			{
				Button button = (Button)findViewById(id);
				button.setOnClickListener(listner);
			}
		}
		private class CustomOnClickListner implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.select_cancel:
						DeleteDialog.this.dismiss();
						break;
					case R.id.select_ok:
						// Deletes the draft and reloads the list before the dialog closes.
						onDeleteButton(DeleteDialog.this.draft);
						DeleteDialog.this.dismiss();
						break;
				}
			}
		}
	}
	public final class CustomOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.wrap_label:
					onTextView(v);
					break;
				case R.id.article_delete_button:
					// The Draft set as the tag in getView.
					final Draft draft = (Draft)v.getTag();
					final DeleteDialog deletedialog = new DeleteDialog(DraftListActivity.this);
					deletedialog.setup(draft);
					deletedialog.show();
			}

		}
		private final void onTextView(View v)
		{
			final Draft draft = (Draft)v.getTag();
			if ( draft != null )
			{
				draftEdit(draft);				
			}		
		}
		public void draftEdit(Draft draft)
		{
			final Intent intent = new Intent(DraftListActivity.this, ArticlePostActivity.class);
			// Carries the draft's own fields, including its blog id under "blogid" and its key
			// under "draft_id", together with the blog settings this activity received.
			intent.putExtra("draft_list", true);
			intent.putExtra("draft_id", draft.getId());
			intent.putExtra("subject", draft.getSubject());
			intent.putExtra("text_body", draft.getTextbody());
			intent.putExtra("blogid", draft.getBlog_id());
			intent.putExtra("category_id", draft.getCategory_id());
			intent.putExtra("article_id", draft.getArticle_id());
			intent.putExtra("current_blog_title", currentBlogTitle);
			intent.putExtra("my_blog", myBlogUrl);
			intent.putExtra("enable_facebook", enableFacebook);
			intent.putExtra("enable_twitter", enableTwitter);
			intent.putExtra("post_facebook", postFacebook);
			intent.putExtra("post_twitter", postTwitter);
			intent.putExtra("cache_width_thumbnail", cacheWidthThumbnail);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
}
