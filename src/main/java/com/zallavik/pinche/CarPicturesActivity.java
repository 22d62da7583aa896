/*
 * Shows the car pictures from the "pictures" extra as swipeable full-screen pages. Tapping a page
 * toggles the back and trash controls, which appear only for the "driver" role. A Timer thread
 * counts down through `count` and hides the controls automatically. Trash deletes the current
 * picture on the server from a worker thread. On success, the main-thread handler removes that
 * picture from `pictures` and from the adapter's index-aligned view list. exit() stores the
 * remaining list as the RESULT_OK extra, both after the last deletion and on back. `count` is
 * written from both the timer thread and the main thread, hence the AtomicInteger.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.DeleteCarPictureHandler;
import com.zallavik.pinche.businesshandler.result.DeleteCarPictureResultParser;
import com.zallavik.pinche.models.CarPictureInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class CarPicturesActivity extends BaseActivity {
	private ArrayList<CarPictureInfo> pictures;
	
	/**
	 * True while the controls are visible. It is set by operatorLayoutDisplayOrNot and cleared by
	 * timingHandler.
	 */
	private boolean isDisplay = false;
	private View backLayout;
	private View trashLayout;
	/**
	 * Non-null only while the controls are shown. timingHandler treats null as meaning the
	 * controls are already hidden.
	 */
	private Timer timer;
	private final AtomicInteger count = new AtomicInteger();
	
	private View prograssLayout;
	/**
	 * Page index kept up to date by MyOnPageChangeListener and read by deletePicture.
	 */
	private int currentIndex;
	
	private MyPagerAdapter adapter;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	prograssLayout.setVisibility(View.INVISIBLE);
        	switch (msg.what) {
            case 1:
        	    DeleteCarPictureResultParser r = (DeleteCarPictureResultParser)msg.obj;
         	    int ret = r.getRet();
        	    if(ret == 0) {
        	    	// pictures and the adapter's view list are kept index-aligned, so the index
        	    	// deleted on the server, sent as arg1, is removed from both.
        	    	pictures.remove(msg.arg1);
        	    	if(pictures.size() == 0) {
        	    		// exit() only sets the result to the now-empty list. The adapter removal
        	    		// below still runs, so the view list stays aligned.
        	    		exit();
        	    	}
		        	adapter.removeItem(msg.arg1);
		        	adapter.notifyDataSetChanged();
		        	// Adds one tick to the running countdown, so the controls stay about one
		        	// second longer after a deletion.
		        	count.incrementAndGet();
        	    } else {
        	    	PincheTools.displayMsgInDialog(CarPicturesActivity.this, r.getMsg());
        	    }
        	    break;
        	}
        }
    };
    
    @SuppressLint("HandlerLeak")
	private final Handler timingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Ticks count down from 5, so 0 arrives on the sixth tick, about six seconds after
        	// showing. A tap while the controls are shown sends -1. Either value hides the
        	// controls once; a later one finds the timer gone and is dropped.
        	if (msg.what <= 0 && timer != null) { 
        		timer.cancel();
        		timer = null;
        		backLayout.setVisibility(View.INVISIBLE);
        		// The trash control is only touched for the driver role, matching where it was
        		// shown.
        		if("driver".equals(PincheApp.role)) {
        			trashLayout.setVisibility(View.INVISIBLE);
        		}
        	    isDisplay = false;
        	}
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.car_pictures);
		super.onCreate(savedInstanceState);	
		
		Intent intent = getIntent();
		// The value is null when the extra is absent, and initViewPagerView then returns early.
		pictures = (ArrayList<CarPictureInfo>)intent.getSerializableExtra("pictures");
		
		backLayout = findViewById(R.id.back_layout);
		trashLayout = findViewById(R.id.trash_layout);

		prograssLayout = findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		if("driver".equals(PincheApp.role)) {
			findTrashView();
		}
		initViewPagerView();
	}
    
    
    @Override
	protected void handleBack() {
    	// Back hands the current list, with any deletions, to the caller.
    	exit();
    }

	private void initViewPagerView() {
 		ViewPager vpager = (ViewPager)findViewById(R.id.viewpager);
 		// With no pictures, the pager gets no adapter and the controls are never shown.
 		if(pictures == null ||  pictures.size()==0)
 			return;
 		int count = pictures.size();
		List<View> list = new ArrayList<View>(count);
		for(int i=0; i<count; i++) {
		    CarPictureInfo info  = pictures.get(i);
		
			ImageView imageView = new ImageView(this);
			// Page i is built from pictures[i], which sets up the index alignment that deletion
			// relies on.
			PincheTools.handleImage(info.getUrl(), imageView);
			list.add(i, imageView);
		}
		adapter = new MyPagerAdapter(list, this);

		currentIndex = 0;
		// Keeps up to two pages on each side of the current one attached.
		vpager.setOffscreenPageLimit(2);
		vpager.setAdapter(adapter);
		vpager.setCurrentItem(0);
        vpager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Shows the controls at start and starts their countdown.
		operatorLayoutDisplayOrNot();
	}

    private void exit() {
    	Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The ArrayList goes into the bundle as a Serializable, under the same "pictures" key the
		// activity read it from.
		bundle.putSerializable("pictures", pictures);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
    }
    
    private void findTrashView() {
        ImageView trashView = (ImageView)findViewById(R.id.trash);
        trashView.setOnClickListener(
					new View.OnClickListener(){
						public void onClick(View arg0) {
							deletePicture();
						}
					});
    }

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageSelected(int index) {
			currentIndex = index;
		}
        public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
        
		public void onPageScrollStateChanged(int arg0) {			
		}
	}
	
	/**
	 * Called from each page tap. If the controls are shown, it posts -1 to hide them now;
	 * otherwise it shows them and starts the countdown.
	 */
	public void operatorLayoutDisplayOrNot() {
		if(isDisplay) {
	        Message msg = new Message();
	        msg.what = -1;
	        timingHandler.sendMessage(msg);
		} else {
			backLayout.setVisibility(View.VISIBLE);
			if("driver".equals(PincheApp.role)) {
				trashLayout.setVisibility(View.VISIBLE);
			}
			startCounter();
			isDisplay = true;
		}
	}
	
	private void startCounter() {
		// With 5 as the start, the ticks send 5, 4, 3, 2, 1, 0 at 1 s through 6 s. The first value
		// that is 0 or below hides the controls.
		count.set(5);
		TimerTask task = new TimerTask() {
	    	public void run() { 
	    		Message msg = new Message();
	    		msg.what = count.getAndDecrement();
       	        timingHandler.sendMessage(msg);
	    	} 
	    }; 
	    timer = new Timer();
	    // The first tick comes after 1000 ms and then every 1000 ms on the Timer's thread. Each
	    // tick is posted through timingHandler, so the views are only touched on the main thread.
	    timer.schedule(task, 1000, 1000);
	}
	
	private class MyPagerAdapter extends PagerAdapter {
		private List<View> views;
		private CarPicturesActivity activity;
		
		public MyPagerAdapter(List<View> views, CarPicturesActivity activity) {
			this.views = views;
			this.activity = activity;
		}
		
		/**
		 * Only the backing list changes here. The caller must call notifyDataSetChanged for the
		 * pager to rebuild.
		 */
		public void removeItem(int index) {
			views.remove(index);
		}
		
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}
		
		public void finishUpdate(View arg0) {
		}
		
		public int getCount() {
			return views.size();
		}
		
		public Object instantiateItem(View container, int position) {
			View item = null;
			if(views != null) {
				// Reuses the prebuilt view for that position and sets its tap listener each time
				// the page is attached.
				item = views.get(position);
				item.setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View view) {
								activity.operatorLayoutDisplayOrNot();
							}
						});
				((ViewPager)container).addView(item, 0);
			}
			return item;
		}
		
		public boolean isViewFromObject(View view, Object obj) {
			// Each page's key object is the view itself, so identity decides the match.
			return view == obj;
		}
		
		public int getItemPosition(Object object) {
			//getItemPosition方法加在MyPagerAdapter里面，每次调用notifyDataSetChanged方法之后，getItemPosition方法都会被调用一次
			return POSITION_NONE;
		}
		
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
		
		public Parcelable saveState() {
			// No pager state is saved; pages come only from the views list.
			return null;
		}
		
		public void startUpdate(View arg0) {
		}
	}
	
	private void deletePicture() {
		// Without a network, only a message is shown and nothing is deleted.
		if(!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(CarPicturesActivity.this, PincheApp.res.getString(R.string.network_closed));
			return;
		}	
		final TextView textView = (TextView)findViewById(R.id.prograss_text);
		textView.setText(PincheApp.res.getString(R.string.deleting));
		prograssLayout.setVisibility(View.VISIBLE);
		// The current page index is copied into a final local so the worker and the result message
		// both use it.
		final int index = currentIndex;
		final Thread thread = new Thread() {
    	    public void run() {
	    	    DeleteCarPictureResultParser r = new DeleteCarPictureResultParser();
	    	    try {
	    	    	DeleteCarPictureHandler h = new DeleteCarPictureHandler();
	    	    	// The index is the one shown at the tap, and the handler removes that index
	    	    	// when the reply arrives, wherever the pager has moved since.
	    	    	String xml = h.deleteCarPicture((pictures.get(index)).getId());
	    	    	r.parseHandleResult(xml);
	    	    } catch(Exception e) {
	    	    	e.printStackTrace();
	    	    	// Any exception, from the request, from parsing or from looking up the index,
	    	    	// becomes ret -9999. The handler then takes the failure branch and shows
	    	    	// r.getMsg().
	    	    	r.setRet(-9999);
	    	    }
    	        Message msg = new Message();
       	        msg.what = 1;
       	        // arg1 carries the deleted index to the handler, which removes it from both lists.
       	        msg.arg1 = index;
       	        msg.obj = r;
    	        handler.sendMessage(msg);
    	    }
        };
        thread.start();
	}
}
