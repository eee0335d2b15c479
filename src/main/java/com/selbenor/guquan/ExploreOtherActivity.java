/*
 * Shows a grid of five entity categories for the city passed in the launching intent, and opens
 * BusinessEntityActivity for the tapped one. The parallel icon and label arrays feed OtherAdapter.
 * The click listener maps grid positions 0 to 4 onto type codes 3 to 7 and passes that type and
 * the same city entity as extras.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.ExploreNormalCityEntity;

public class ExploreOtherActivity extends BaseActivity {

    private GridView gridView;
    private OtherAdapter otherAdapter;
    private ExploreNormalCityEntity exploreNormalCityEntity;
    /**
     * icon and label are parallel arrays: index i gives cell i its image and text. getCount uses
     * icon.length, so label must be at least as long, and a new category also needs a case in
     * onItemClick.
     */
    private int[] icon = {R.drawable.market_icon,R.drawable.auction_icon,R.drawable.rate_agency_icon,R.drawable.museum_icon,R.drawable.other_icon};
    private String[] label = {"古玩市场","拍卖公司","评级公司","博物馆","其他"};
    private int type = 3;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Maps position to type: 0→3, 1→4, 2→5, 3→6, 4→7. For example, tapping the third cell
            // sends type 5. These are the same codes ExploreMapActivity uses for marker icons. A
            // position outside 0 to 4 does nothing.
            switch (i){
                case 0:
                    //古玩市场
                    Intent toMarketIntent = new Intent(ExploreOtherActivity.this,BusinessEntityActivity.class);
                    toMarketIntent.putExtra("type",3);
                    toMarketIntent.putExtra("location",exploreNormalCityEntity);
                    startActivity(toMarketIntent);
                    break;

                case 1:
                    //拍卖公司
                    Intent toAuctionIntent = new Intent(ExploreOtherActivity.this,BusinessEntityActivity.class);
                    toAuctionIntent.putExtra("type",4);
                    toAuctionIntent.putExtra("location",exploreNormalCityEntity);
                    startActivity(toAuctionIntent);
                    break;

                case 2:
                    //评级公司
                    Intent toRateIntent = new Intent(ExploreOtherActivity.this,BusinessEntityActivity.class);
                    toRateIntent.putExtra("type",5);
                    toRateIntent.putExtra("location",exploreNormalCityEntity);
                    startActivity(toRateIntent);
                    break;

                case 3:
                    //博物馆
                    Intent toMuseumIntent = new Intent(ExploreOtherActivity.this,BusinessEntityActivity.class);
                    toMuseumIntent.putExtra("location",exploreNormalCityEntity);
                    toMuseumIntent.putExtra("type",6);
                    startActivity(toMuseumIntent);
                    break;

                case 4:
                    //其他
                    Intent toOtherIntent = new Intent(ExploreOtherActivity.this,BusinessEntityActivity.class);
                    toOtherIntent.putExtra("location",exploreNormalCityEntity);
                    toOtherIntent.putExtra("type",7);
                    startActivity(toOtherIntent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_other);

        initData();
        initView();
    }

    private void initData(){
        // Precondition: the launching intent must carry extras with an ExploreNormalCityEntity
        // under "location". It is forwarded to BusinessEntityActivity as is.
        exploreNormalCityEntity = (ExploreNormalCityEntity) getIntent().getExtras().getSerializable("location");
    }

    private void initView(){
        otherAdapter = new OtherAdapter(icon,label);
        gridView = (GridView) findViewById(R.id.gv_other_item);
        gridView.setAdapter(otherAdapter);
        gridView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Renders each cell from the two arrays by position. getItem and getItemId carry no data, so
     * click handling works from the position alone.
     */
    private class OtherAdapter extends BaseAdapter{

        private LayoutInflater layoutInflater;
        private int[] icon;
        private String[] label;

        public OtherAdapter(int[] icon,String[] label){
            super();
            this.icon = icon;
            this.label = label;
            layoutInflater = LayoutInflater.from(ExploreOtherActivity.this);
        }

        @Override
        public int getCount() {
            return icon.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new view is inflated only when no recycled cell is offered. Both child views are
            // rebound every time, because a recycled cell still shows an earlier position's icon
            // and label.
            if(view == null){
                view = layoutInflater.inflate(R.layout.item_explore_other,null);
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_other_icon);
            TextView textView = (TextView) view.findViewById(R.id.tv_other_label);

            imageView.setImageResource(icon[i]);
            textView.setText(label[i]);

            return view;
        }
    }
}
