/*
 * Success callback given to AsyncDeleteStateItem. It re-enables the delete button and finishes the
 * detail screen, since the state it showed has been deleted.
 */
package com.mivaro.snmessenger.friendcircle.ui.statedetails;

class DeleteSuccessRunnable implements Runnable {
    final DeleteDynamicClickListener deleteClickListener;
    DeleteSuccessRunnable(final DeleteDynamicClickListener deleteClickListener) {
       this.deleteClickListener = deleteClickListener; 
    }
    @Override
    public void run() {
        deleteClickListener.activity.mBtnDeleteDynamic.setEnabled(true);
        deleteClickListener.activity.finish();
    }
};
