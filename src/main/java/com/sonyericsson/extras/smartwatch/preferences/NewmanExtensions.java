/*
 * Shows a list of extensions and, when a search is requested, opens a single-choice category
 * dialog whose Search button sends a market search for the chosen category's search term. Whether
 * the dialog is open, its scroll position and its checked row live in fields. onSaveInstanceState
 * writes them to the bundle, onCreate reads them back, and onResume uses them to rebuild the
 * dialog. onPause records the first visible row and then dismisses the dialog. The new-events
 * entry is also disabled and unclickable while the provider's notification list is empty; every
 * other entry falls back to the base class.
 */
package com.sonyericsson.extras.smartwatch.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import com.sonyericsson.extras.smartwatch.R;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;
import com.sonyericsson.j2.preferences.ActionBarHelper;
import com.sonyericsson.j2.preferences.Extensions;

public class NewmanExtensions extends Extensions{
    /* Dialogs */
    private AlertDialog mCategoryDialog;
    /**
     * Index shared by the display-text and search-term category arrays. The single-choice listener
     * updates it, and Search reads it; tapping the third row sets 2, so the search uses
     * categories[2].
     */
    private int  mCategoryItemSelected;

    /** List postions */
    private int mCategoryVisiblePosition;
    /**
     * True from searchExtensions until Cancel or Search is pressed. It decides whether onResume
     * rebuilds the dialog and whether position and selection are saved.
     */
    private Boolean mShowCategoryDialog = false;

    private static final String SHOW_CATEGORY_DIALOG = "showCategoryDialog";
    private static final String CATEGORY_SELECTION = "categorySelection";
    private static final String CATEGORY_POSITION = "CategoryPosition";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            mShowCategoryDialog = savedInstanceState.getBoolean(SHOW_CATEGORY_DIALOG);
            if(mShowCategoryDialog) {
                // Position and selection are read only when the dialog was open; otherwise they
                // stay at 0.
                mCategoryVisiblePosition = savedInstanceState.getInt(CATEGORY_POSITION);
                mCategoryItemSelected = savedInstanceState.getInt(CATEGORY_SELECTION);
            }
        }
        ActionBarHelper.setDisplayHomeAsUpEnabled(this, true);
    }
    
    @Override
    protected void onResume() {
        if(mShowCategoryDialog) {
            // The builder always checks row 0, so the saved row is checked again and the list is
            // scrolled back after showing.
            mCategoryDialog = createCategoryDialog();
            mCategoryDialog.show();
            mCategoryDialog.getListView().setSelection(mCategoryVisiblePosition);
            mCategoryDialog.getListView().setItemChecked(mCategoryItemSelected, true);
        }
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        // The dialog is dismissed so it does not outlive the paused activity. mShowCategoryDialog
        // and its scroll position stay set, so onResume can rebuild it.
        if(mCategoryDialog != null) {
            mCategoryVisiblePosition = mCategoryDialog.getListView().getFirstVisiblePosition();
            mCategoryDialog.dismiss();
            mCategoryDialog = null;
        }
        super.onPause();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SHOW_CATEGORY_DIALOG, mShowCategoryDialog);
        // The dialog may already have been released in onPause, which kept its position
        if(mShowCategoryDialog) {
            outState.putInt(CATEGORY_POSITION, mCategoryDialog == null ? mCategoryVisiblePosition
                    : mCategoryDialog.getListView().getFirstVisiblePosition());
            outState.putInt(CATEGORY_SELECTION, mCategoryItemSelected);
        }
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected boolean isAeaClickable(AhaEngine ahaEngine, Aea aea) {
        // The new-events entry can be clicked only while the provider has notifications; any other
        // entry uses the base rule.
        if(isNewEvents(aea)) {
            return isNewEventsClickable(ahaEngine.getAeaProvider());
        } else {
            return super.isAeaClickable(ahaEngine, aea);
        }
    }
    
    @Override
    protected boolean isAeaEnabled(AhaEngine ahaEngine, Aea aea) {
        // With no notifications the new-events entry is reported disabled without consulting the
        // base class.
        if(isNewEvents(aea) && !isNewEventsClickable(ahaEngine.getAeaProvider()))
            return false;
        return super.isAeaEnabled(ahaEngine, aea);
    }
    
    private boolean isNewEventsClickable(AeaProvider aeaProvider) {
        return !aeaProvider.isNotificationAeaListEmpty();
    }
    
    private boolean isNewEvents(Aea aea) {
        // The new-events entry is recognised only by its package name.
        return "com.sonyericsson.j2.newevents".equals(aea.getPackageName());
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity. True is returned for every item, so no item is left
        // unhandled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
    
    @Override
    public void searchExtensions() {
        // Let the user pick a category before searching. The dialog opens with "All" checked.
        mCategoryItemSelected = 0;
        mCategoryDialog = createCategoryDialog();
        mCategoryDialog.show();
        mShowCategoryDialog = true;
    }
        
    /**
     * A fresh dialog is built on each call. Its listeners write to the activity's fields, so the
     * selection survives when the dialog is rebuilt. Cancel and Search clear the field and the
     * flag, so onPause and onResume leave it closed.
     */
    private AlertDialog createCategoryDialog() {
        return new AlertDialog.Builder(this)
        .setTitle(R.string.search_for_applications_header)
        .setSingleChoiceItems(R.array.applicationCategoriesText,
                0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        mCategoryItemSelected = item;
                    }
                }
        )
        .setNegativeButton(
                R.string.extension_category_button_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mCategoryDialog = null;
                        dialog.dismiss();
                        mShowCategoryDialog = false;
                    }
                }
        )
        .setPositiveButton(
                R.string.extension_category_button_search,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The search-term array must list categories in the same order as the
                        // display-text array, because both share the same index.
                        String[] categories = getResources().getStringArray(R.array.applicationCategoriesSearchTerms);
                        sendMarketExtensionsSearchIntent(categories[mCategoryItemSelected]);
                        mCategoryDialog = null;
                        dialog.dismiss();
                        mShowCategoryDialog = false;
                    }
                }
        )
        .create();
    }
    
    static class CategoryAlertDialog extends AlertDialog {

        protected CategoryAlertDialog(Context context) {
            super(context);
        }
        
    }
}
