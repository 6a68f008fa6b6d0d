package com.jalneno.baijiacaifu.smartbook;

class SmartBookFragment$11 extends SmartBookFragment.GoChooseTwoListener {
    final SmartBookFragment outer;

    SmartBookFragment$11(SmartBookFragment smartBookFragment) {
        smartBookFragment.super();
        this.outer = smartBookFragment;
    }

    /**
     * Switches to the second tab first, then schedules the scroll-open.
     */
    @Override
    public void onGoChooseTwo() {
        this.outer.selectTab2();
        this.outer.scheduleScrollOpen();
    }
}
