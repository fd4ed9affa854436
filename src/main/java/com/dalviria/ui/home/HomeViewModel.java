package com.dalviria.ui.home;

import androidx.lifecycle.ViewModel;

/**
 * The home page keeps no state of its own here.
 */
public class HomeViewModel extends ViewModel {
}
