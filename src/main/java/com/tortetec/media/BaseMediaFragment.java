/*
 * Empty subclass of BaseFragment that adds no members of its own.
 */
package com.tortetec.media;

import com.tortetec.base.BaseFragment;

public class BaseMediaFragment extends BaseFragment {
}
