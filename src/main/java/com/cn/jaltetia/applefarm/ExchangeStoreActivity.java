/*
 * Hosts the exchange store as three tabbed fragments that share one "data" argument from the
 * intent. addContent switches the visible fragment by hiding the one in preFragment and adding or
 * showing the new one, and each tab click updates preFragment afterwards. The back and go buttons
 * are visible only on the first tab. They post "back" or "go" as a RefreshMsg on the default
 * EventBus.
 */
package com.cn.jaltetia.applefarm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cn.jaltetia.applefarm.entity.RefreshMsg;
import com.cn.jaltetia.applefarm.fragments.MyGoodsFragment;
import com.cn.jaltetia.applefarm.fragments.MyGoodsShowFragment;
import com.cn.jaltetia.applefarm.fragments.OtherGoodsFragment;

import org.greenrobot.eventbus.EventBus;

public class ExchangeStoreActivity extends AppCompatActivity {

    private Button mine,other,myGoods,back,go;
    private ImageView goBack;
    private String data;
    private MyGoodsFragment myGoodsFragment;
    private OtherGoodsFragment otherGoodsFragment;
    private MyGoodsShowFragment myGoodsShowFragment;
    private Fragment preFragment;
    /**
     * Set to 2 or 3 by the tab clicks and not read anywhere in this class.
     */
    private int panDuan=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_store);
        findView();
        initData();
        setListener();
    }

    private void initData() {
        data=getIntent().getStringExtra("data");
        // The same Bundle instance is passed to all three fragments.
        Bundle bundle=new Bundle();
        bundle.putString("data",data);
        myGoodsFragment=new MyGoodsFragment();
        otherGoodsFragment=new OtherGoodsFragment();
        myGoodsShowFragment=new MyGoodsShowFragment();
        myGoodsFragment.setArguments(bundle);
        otherGoodsFragment.setArguments(bundle);
        myGoodsShowFragment.setArguments(bundle);
        // preFragment is set before the first addContent, so that call takes the same-fragment
        // branch and adds the first tab without hiding anything.
        preFragment=myGoodsFragment;
        addContent(myGoodsFragment);

        other.setSelected(false);
        mine.setSelected(true);
        other.setBackgroundResource(R.drawable.sale_wxz);
        myGoods.setBackgroundResource(R.drawable.salei_wxz);
        mine.setBackgroundResource(R.drawable.buy_xz);
    }

    private void setListener() {
        goBack.setOnClickListener(new MyOnclickListener());
        mine.setOnClickListener(new MyOnclickListener());
        other.setOnClickListener(new MyOnclickListener());
        myGoods.setOnClickListener(new MyOnclickListener());
        back.setOnClickListener(new MyOnclickListener());
        go.setOnClickListener(new MyOnclickListener());
    }

    private void findView() {
        goBack=(ImageView)findViewById(R.id.go_back);
        mine=(Button)findViewById(R.id.mine);
        other=(Button)findViewById(R.id.others);
        myGoods=(Button)findViewById(R.id.mygoods);
        back=(Button)findViewById(R.id.back);
        go=(Button)findViewById(R.id.go);
    }


    private class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.go_back:
                    finish();
                    break;
                case R.id.mine:
                    // Only this tab shows back and go, which post paging events to the EventBus
                    // subscribers.
                    back.setVisibility(View.VISIBLE);
                    go.setVisibility(View.VISIBLE);
                    if (myGoodsFragment!=null) {
                        addContent(myGoodsFragment);
                        preFragment = myGoodsFragment;
                    }
                    mine.setSelected(true);
                    other.setSelected(false);
                    mine.setBackgroundResource(R.drawable.buy_xz);
                    other.setBackgroundResource(R.drawable.sale_wxz);
                    myGoods.setBackgroundResource(R.drawable.salei_wxz);
                    break;
                case R.id.others:
                    back.setVisibility(View.GONE);
                    go.setVisibility(View.GONE);
                    panDuan=2;
                    if (otherGoodsFragment!=null) {
                        addContent(otherGoodsFragment);
                        preFragment = otherGoodsFragment;
                    }
                    other.setSelected(true);
                    mine.setSelected(false);
                    other.setBackgroundResource(R.drawable.sale_xz);
                    mine.setBackgroundResource(R.drawable.buy_wxz);
                    myGoods.setBackgroundResource(R.drawable.salei_wxz);
                    break;
                case R.id.mygoods:
                    back.setVisibility(View.GONE);
                    go.setVisibility(View.GONE);
                    panDuan=3;
                    if (myGoodsShowFragment!=null) {
                        addContent(myGoodsShowFragment);
                        preFragment = myGoodsShowFragment;
                    }
                    other.setSelected(false);
                    mine.setSelected(false);
                    myGoods.setSelected(true);
                    other.setBackgroundResource(R.drawable.sale_wxz);
                    mine.setBackgroundResource(R.drawable.buy_wxz);
                    myGoods.setBackgroundResource(R.drawable.salei_xz);
                    break;
                case R.id.back:
                    // The post goes out whichever fragment is showing; receivers must subscribe to
                    // RefreshMsg on the default bus.
                    EventBus.getDefault().post(new RefreshMsg("back"));
                    break;
                case R.id.go:
                    EventBus.getDefault().post(new RefreshMsg("go"));
                    break;
            }
        }
    }

    /**
     * Covers four cases: whether the fragment is already added and whether it is already current.
     * For example, on the first tab, clicking others hides myGoodsFragment and adds
     * otherGoodsFragment; clicking the first tab again hides otherGoodsFragment and shows the
     * existing myGoodsFragment. Fragments are hidden, never removed, so each keeps its state
     * between switches.
     */
    private void addContent(Fragment fragment) {
        FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()){
            // This relies on preFragment still naming the visible fragment; the callers update it
            // only after this method returns.
            if (preFragment!=fragment){
                ft.hide(preFragment).add(R.id.cont,fragment);
            }else{
                ft.add(R.id.cont,fragment);
            }
        }else{
            if (preFragment!=fragment){
                ft.hide(preFragment).show(fragment);
            }else{
                ft.show(fragment);
            }
        }
        // A new transaction is committed on every call, including repeated clicks on the current
        // tab, which only show the fragment again.
        ft.commit();
    }
}
