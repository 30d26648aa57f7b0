/*
 * Builds a side menu of seven categories, and on each tap swaps the matching content fragment into
 * R.id.content_frame through the activity's support fragment manager. Each category's fragment is
 * created once, cached in the fragments map under a fixed key, and reused on later taps. A switch
 * runs in this order: ignore the tap if that row is already current, get or create the cached
 * fragment, call onDestroyView on every other cached fragment, commit the replace, record the new
 * id on the activity, call toggle, set region visibility, and move the adapter's highlight.
 * setMainActivity must be called before the first tap.
 */
package com.lordavio.linews.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.linews.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainMenuFragment extends ListFragment {
 
    /**
     * Holds the highlighted row; onListItemClick moves the highlight here after each switch.
     */
    private SampleAdapter menuAdapter;
    /**
     * Stays null until setMainActivity is called. A tap before that throws a NullPointerException,
     * which the catch in onListItemClick rethrows as a RuntimeException.
     */
    private MainActivity mainActivity;
    /**
     * Maps one key per category ("news", "economy", "auto", "estate", "health", "female",
     * "amusement") to a single cached fragment, so switching back reuses the same instance.
     * setFragments can replace the whole map.
     */
    private Map<String, Fragment> fragments = new HashMap<String, Fragment>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated without a parent and returned, and the fragment framework
        // attaches it to the container.
        View view = inflater.inflate(R.layout.main_menu_list, null);
        return view;
    }
 
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is built here rather than in onCreateView because it needs getActivity() as its
        // context.
        menuAdapter = new SampleAdapter(getActivity());
        // Insertion order sets the row positions 0 to 6 that the switch in onListItemClick is
        // keyed on, so reordering these rows means reordering the cases too. The fourth
        // constructor argument is not stored. The starting highlight comes from the adapter's
        // selectedPosition, which is 0, the first row.
        List<MenuItem> menus = new ArrayList<MainMenuFragment.MenuItem>();
        menus.add(new MenuItem("资讯", R.drawable.menu_news, R.drawable.menu_item_news_pressed, true));
        menus.add(new MenuItem("财经", R.drawable.menu_economics, R.drawable.menu_item_economics_pressed, false));
        menus.add(new MenuItem("汽车", R.drawable.menu_car, R.drawable.menu_item_car_pressed,  false));
        menus.add(new MenuItem("房产", R.drawable.menu_estate, R.drawable.menu_item_estate_pressed,  false));
        menus.add(new MenuItem("健康", R.drawable.menu_health, R.drawable.menu_item_health_pressed,  false));
        menus.add(new MenuItem("女性", R.drawable.menu_female, R.drawable.menu_item_female_pressed,  false));
        menus.add(new MenuItem("娱乐", R.drawable.menu_amusement, R.drawable.menu_item_amusement_pressed,  false));
        
        // Rows are added before the adapter is attached, so the list draws all seven rows on first
        // layout.
        menuAdapter.addData(menus);
        setListAdapter(menuAdapter);
    }
 
    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        try {
            // Each case from 0 to 6 follows the same steps with its own key and fragment class.
            // Case 7 has no matching row among the seven added.
            switch (position) {
            case 0:
            	// A tap on the row that is already current does nothing. For example, if the
            	// current id is 2 and row 2 is tapped, no transaction is committed and the
            	// highlight stays.
            	if (mainActivity.getCurrentMainMenuId() != position) {
	            	Fragment newsFragment = fragments.get("news");
	            	if (newsFragment == null) {
	            		// The fragment is created only on the first visit to this category. Later
	            		// visits take the cached instance from the map.
	            		newsFragment = new ImgTextContenttFragment();
	            		fragments.put("news", newsFragment);
	            	}
	            	// Runs before the replace, so every other cached fragment gets onDestroyView
	            	// while this one is left alone.
	            	destroyFragments("news");
	            	mainActivity.getSupportFragmentManager().beginTransaction()
	                        .replace(R.id.content_frame, newsFragment)
	                        .commit();
	            	// Recording the id is what makes a second tap on this row a no-op at the check
	            	// above.
	            	mainActivity.setCurrentMainMenuId(position);
	            	mainActivity.toggle();
	            	// Only the news category sets the region view to VISIBLE. Every other category
	            	// sets it to GONE.
	            	mainActivity.setRegionVisibility(View.VISIBLE);
	            	
	    			// The position is set first, and notifyDataSetChanged then makes getView
	    			// redraw every row, so the old row loses its highlight and this one gains it.
	    			menuAdapter.setSelectedPosition(position);
	    			menuAdapter.notifyDataSetChanged();
            	}
                break;
            case 1:
            	if (mainActivity.getCurrentMainMenuId() != position) {
	                Fragment economyFragment = fragments.get("economy");
	            	if (economyFragment == null) {
	            		economyFragment = new EconomyFragment();
	            		fragments.put("economy", economyFragment);
	            	}
	            	destroyFragments("economy");
	            	mainActivity.getSupportFragmentManager().beginTransaction()
	                        .replace(R.id.content_frame, economyFragment)
	                        .commit();
	                mainActivity.setCurrentMainMenuId(position);
	                mainActivity.toggle();
	                mainActivity.setRegionVisibility(View.GONE);
	                
	    			menuAdapter.setSelectedPosition(position);
	    			menuAdapter.notifyDataSetChanged();
            	}
                break;
            case 2:
            	if (mainActivity.getCurrentMainMenuId() != position) {
            	    Fragment autoFragment = fragments.get("auto");
	            	if (autoFragment == null) {
	            		autoFragment = new AutoFragment();
	            		fragments.put("auto", autoFragment);
	            	}
	            	destroyFragments("auto");
	            	mainActivity.getSupportFragmentManager().beginTransaction()
	                        .replace(R.id.content_frame, autoFragment)
	                        .commit();
	                mainActivity.setCurrentMainMenuId(position);
	                mainActivity.toggle();
	                mainActivity.setRegionVisibility(View.GONE);
	                
	    			menuAdapter.setSelectedPosition(position);
	    			menuAdapter.notifyDataSetChanged();
            	}
                break;
            case 3:
            	if (mainActivity.getCurrentMainMenuId() != position) {
            	    Fragment estateFragment = fragments.get("estate");
	            	if (estateFragment == null) {
	            		estateFragment = new EstateFragment();
	            		fragments.put("estate", estateFragment);
	            	}
	            	destroyFragments("estate");
	            	mainActivity.getSupportFragmentManager().beginTransaction()
	                        .replace(R.id.content_frame, estateFragment)
	                        .commit();
	                mainActivity.setCurrentMainMenuId(position);
	                mainActivity.toggle();
	                mainActivity.setRegionVisibility(View.GONE);
	                
	    			menuAdapter.setSelectedPosition(position);
	    			menuAdapter.notifyDataSetChanged();
            	}
            	break;
            	
            case 4:
            	if (mainActivity.getCurrentMainMenuId() != position) {
            	Fragment healthFragment = fragments.get("health");
            	if (healthFragment == null) {
            		healthFragment = new HealthFragment();
            		fragments.put("health", healthFragment);
            	}
            	
            	destroyFragments("health");
            	mainActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, healthFragment)
                        .commit();
                mainActivity.setCurrentMainMenuId(position);
                mainActivity.toggle();
                mainActivity.setRegionVisibility(View.GONE);
                
    			menuAdapter.setSelectedPosition(position);
    			menuAdapter.notifyDataSetChanged();
            	}
            	break;
            case 5:
            	if (mainActivity.getCurrentMainMenuId() != position) {
            	Fragment femaleFragment = fragments.get("female");
            	if (femaleFragment == null) {
            		femaleFragment = new FemaleFragment();
            		fragments.put("female", femaleFragment);
            	}
            	destroyFragments("female");
            	mainActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, femaleFragment)
                        .commit();
                mainActivity.setCurrentMainMenuId(position);
                mainActivity.toggle();
                mainActivity.setRegionVisibility(View.GONE);
                
    			menuAdapter.setSelectedPosition(position);
    			menuAdapter.notifyDataSetChanged();
            	}
            	break;
            case 6:
            	if (mainActivity.getCurrentMainMenuId() != position) {
            	Fragment amusementFragment = fragments.get("amusement");
            	if (amusementFragment == null) {
            		amusementFragment = new AmusementFragment();
            		fragments.put("amusement", amusementFragment);
            	}
            	destroyFragments("amusement");
            	mainActivity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, amusementFragment)
                        .commit();
                mainActivity.setCurrentMainMenuId(position);
                mainActivity.toggle();
                mainActivity.setRegionVisibility(View.GONE);
                
    			menuAdapter.setSelectedPosition(position);
    			menuAdapter.notifyDataSetChanged();
            	}
            	break;
            	
            case 7:
            	if (mainActivity.getCurrentMainMenuId() != position) {
	            	// Opens RegionListActivity without changing the current id or the highlight,
	            	// so the content fragment and the menu selection stay as they were.
	            	Intent intent = new Intent(getActivity(), RegionListActivity.class);
	            	getActivity().startActivity(intent);
            	}	
            }
        } catch (Exception e) {
            // Any failure during a switch is rethrown unchecked, keeping the original message and
            // cause.
            throw new RuntimeException(e.getMessage(), e);
        }
    }
    
    // 除去当前fragment其他的fragment全部释放
    private void destroyFragments(String fragmentName) {
    	// Entries are never removed from the map, only told to drop their views, so each fragment
    	// can be reused when its category is picked again. Null values are skipped.
    	Set<String> keys = fragments.keySet();
    	for (String key : keys) {
    		if (!key.equals(fragmentName)) {
    		    if (fragments.get(key) != null) {
    		    	fragments.get(key).onDestroyView();
    		    }
			}
    	}
    }
    
    /**
     * Passes 0 as the row layout resource because getView inflates main_menu_list_item itself.
     */
    private class SampleAdapter extends ArrayAdapter<MenuItem> {
        
        /**
         * Starts at 0, so the first row is drawn as selected before any tap.
         */
        private int selectedPosition = 0;
        
        public SampleAdapter(Context context) {
            super(context, 0);
        }
        
        public void setSelectedPosition(int position) {
        	selectedPosition = position;
        }
 
        /**
         * Appends the items in list order, and that order sets each row's position.
         */
        public void addData(List<MenuItem> menus) {
            for (MenuItem menuItem : menus) {
                super.add(menuItem);
            }
        }
 
        @SuppressLint("NewApi")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
            	// A recycled row is reused as is. This works because both branches below reset the
            	// text colour, the background and the icon, so no old highlight is carried over.
            	if (convertView == null) {
            		convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_menu_list_item, null);
            	}
            	
                MenuItem menuItem = getItem(position);
                
                ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
                TextView title = (TextView) convertView.findViewById(R.id.row_title);
                title.setText(menuItem.title);
                
                // setBackground exists only from Jelly Bean (API 16) on, so older devices use
                // setBackgroundDrawable. The @SuppressLint("NewApi") on this method silences lint
                // for the guarded newer call.
                int sdkNo = Build.VERSION.SDK_INT;
                // The selected row gets colour blue1, the menu_item_pressed_bakground drawable and
                // its selectedRes icon. Every other row gets white2,
                // main_menu_item_pressed_bakground and its iconRes.
                if (selectedPosition == position) {
                	title.setTextColor(MainMenuFragment.this.getResources().getColor(R.color.blue1));
                	
                	LinearLayout rowlayout = (LinearLayout) convertView.findViewById(R.id.row_layout);
                	Drawable selectedBackground = MainMenuFragment.this.getResources().getDrawable(R.drawable.menu_item_pressed_bakground);
                	if (sdkNo < Build.VERSION_CODES.JELLY_BEAN) {
                		rowlayout.setBackgroundDrawable(selectedBackground);
                	} else {
                		rowlayout.setBackground(selectedBackground);
                	}
                	
                    icon.setImageResource(menuItem.selectedRes);
                } else {
                	title.setTextColor(MainMenuFragment.this.getResources().getColor(R.color.white2));
                	
                	LinearLayout rowlayout = (LinearLayout) convertView.findViewById(R.id.row_layout);
                	Drawable normalBackground = MainMenuFragment.this.getResources().getDrawable(R.drawable.main_menu_item_pressed_bakground);
                	if (sdkNo < Build.VERSION_CODES.JELLY_BEAN) {
                		rowlayout.setBackgroundDrawable(normalBackground);
                	} else {
                		rowlayout.setBackground(normalBackground);
                	}
                    icon.setImageResource(menuItem.iconRes);
                }
                
                return convertView;
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }

        }
    }
    
    /**
     * Holds a row's title and its two icons: iconRes when the row is not selected, selectedRes
     * when it is.
     */
    private class MenuItem {
        private String title;
        private int iconRes;
        private int selectedRes;
        public MenuItem(String title, int iconRes, int selectedRes, boolean isSelected) {
            this.title = title;
            this.iconRes = iconRes;
            this.selectedRes = selectedRes;
        }
    }

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * Returns the live cache map itself, so changes made through it also change the fragments that
	 * onListItemClick reuses.
	 */
	public Map<String, Fragment> getFragments() {
		return fragments;
	}

	public void setFragments(Map<String, Fragment> fragments) {
		this.fragments = fragments;
	}
	
}
