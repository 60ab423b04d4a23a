package com.melsania.kuaishipin.ui;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.melsania.kuaishipin.AppHarness;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TfeedScratchTest extends AppHarness {
    static Activity main;
    static Fragment frag;
    @Test
    public void a() {
        main = launchToMain();
        frag = ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0);
    }
    @Test
    public void b() {
        System.out.println("DBG destroyed=" + main.isDestroyed() + " finishing=" + main.isFinishing() + " fragAct=" + frag.getActivity());
    }
}
