/*
 * Drives one shared TestAFragment and one TestBFragment through the support FragmentManager so
 * that each fragment operation can be triggered by hand from a button. onCreate inflates the
 * layout, and getViews wires all seven buttons to this activity as their click listener. onClick
 * then identifies the button by reference and applies one operation against the container test_fl.
 * The two fragment fields are created once per activity instance, so repeated clicks act on the
 * same objects, and their logged callbacks show how each operation moves them through the
 * lifecycle.
 */
package com.jalribex.teethcare.test;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.jalribex.teethcare.BaseActivity;
import com.jalribex.teethcare.R;

public class FragmentTestActivity extends BaseActivity implements View.OnClickListener {

    Button btn_add, btn_attach, btn_detach, btn_hide, btn_remove, btn_replace, btn_show;

    /**
     * Must run after setContentView, because findViewById returns null until the layout is set.
     */
    private void getViews() {
        btn_add = (Button) findViewById(R.id.test_btn_add);
        btn_add.setOnClickListener(this);
        btn_attach = (Button) findViewById(R.id.test_btn_attach);
        btn_attach.setOnClickListener(this);
        btn_detach = (Button) findViewById(R.id.test_btn_detach);
        btn_detach.setOnClickListener(this);
        btn_hide = (Button) findViewById(R.id.test_btn_hide);
        btn_hide.setOnClickListener(this);
        btn_remove = (Button) findViewById(R.id.test_btn_remove);
        btn_remove.setOnClickListener(this);
        btn_replace = (Button) findViewById(R.id.test_btn_replace);
        btn_replace.setOnClickListener(this);
        btn_show = (Button) findViewById(R.id.test_btn_show);
        btn_show.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_test);

        getViews();
    }

    /**
     * Created when the activity object is constructed, before onCreate, and reused by every
     * transaction below.
     */
    TestAFragment testAFragment = new TestAFragment();
    TestBFragment testBFragment = new TestBFragment();
    @Override
    public void onClick(View v) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fresh transaction is started on each click and committed at the end even when no
        // button matched, in which case it carries no operations.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (v == btn_add) {
            // Adding the same instance twice throws.
            if (!testAFragment.isAdded())
                ft.add(R.id.test_fl, testAFragment);
        } else if (v == btn_attach) {
            ft.attach(testAFragment);
        } else if (v == btn_detach) {
            ft.detach(testAFragment);
        } else if (v == btn_hide) {
            ft.hide(testAFragment);
        } else if (v == btn_remove) {
            ft.remove(testAFragment);
        } else if (v == btn_replace) {
            // Replace removes every fragment currently in test_fl, including A if it was added,
            // then adds B.
            ft.replace(R.id.test_fl, testBFragment);
        } else if (v == btn_show) {
            ft.show(testAFragment);
        }
        ft.commit();
    }
}
