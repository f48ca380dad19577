/*
 * Abstract activity base that subclasses extend to swap fragments into a container, empty the
 * fragment back stack and adjust the support action bar. Each action bar helper does nothing when
 * no action bar is set. The toolbar up arrow is routed to onBackPressed, so turning it on with
 * enableBackArrow gives back navigation without further wiring.
 */
package com.drareno.drareno.support.base;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public abstract class BaseActivity extends AppCompatActivity {

  protected abstract void setupViews();

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow sends the home id; the super call still runs afterward and its result is
    // returned either way.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  protected final <T extends Fragment> T replaceFragment(@IdRes int containerViewId,
      @NonNull T fragment, boolean addToBackStack) {
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

    if (addToBackStack) {
      // Entries get a null name, so they can only be popped by id or position, as clearBackstack
      // does.
      fragmentTransaction.addToBackStack(null);
    }

    // commit only schedules the transaction, so the returned fragment may not be attached yet when
    // the caller gets it.
    fragmentTransaction
        .replace(containerViewId, fragment)
        .commit();
    return fragment;
  }

  protected final <T extends Fragment> T replaceFragment(@IdRes int containerViewId,
      @NonNull T fragment, @NonNull String tag, boolean addToBackStack) {
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

    if (addToBackStack) {
      fragmentTransaction.addToBackStack(null);
    }

    fragmentTransaction.replace(containerViewId, fragment, tag)
        .commit();
    return fragment;
  }

  public void clearBackstack() {
    // With no entries getBackStackEntryAt(0) would fail, so return early.
    if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
      return;
    }
    FragmentManager.BackStackEntry first = getSupportFragmentManager().getBackStackEntryAt(0);
    // Popping the oldest entry inclusively removes it and everything above it, e.g. with entries
    // A, B, C all three go.
    getSupportFragmentManager().popBackStack(first.getId(),
        FragmentManager.POP_BACK_STACK_INCLUSIVE);
    // Runs the pop immediately so the stack is already empty when this method returns.
    getSupportFragmentManager().executePendingTransactions();
  }

  protected final void enableBackArrow() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }

  protected final void updateTitle(@NonNull CharSequence title) {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(title);
    }
  }

  protected final void updateTitle(@StringRes int titleId) {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(titleId);
    }
  }

  protected final void disableBackArrow() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
  }

  protected final void flattenToolbar() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setElevation(0);
    }
  }

  @Nullable
  protected final Fragment current(@IdRes int containerViewId, Class clazz) {
    Fragment fragment = getSupportFragmentManager().findFragmentById(containerViewId);
    // isInstance is false for null, so an empty container or a fragment of a different class both
    // yield null.
    return !clazz.isInstance(fragment) ? null : fragment;
  }
}
