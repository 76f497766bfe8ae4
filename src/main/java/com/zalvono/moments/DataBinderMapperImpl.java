/*
 * Turns Android layout resource ids and root-view tags into data-binding objects for 33 layouts,
 * and answers the reverse lookups a data-binding mapper is asked for. getDataBinder first maps a
 * layout resource id through a static sparse table to a local number from 1 to 33. A switch on
 * that number then checks the view's tag against the one "layout/<name>_0" string that layout
 * accepts before building the matching binding class. Two nested holder classes keep the
 * tag-to-layout map and the variable-id-to-name table, and each is filled when its class is first
 * touched. collectDependencies names the base-adapters mapper as this mapper's one dependency.
 */
package com.zalvono.moments;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.databinding.ActivityAlbumContentBindingImpl;
import com.zalvono.moments.databinding.ActivityAlbumSharedWithMeContentBindingImpl;
import com.zalvono.moments.databinding.ActivityImageGroupListBindingImpl;
import com.zalvono.moments.databinding.ActivityImageInfoBindingImpl;
import com.zalvono.moments.databinding.ActivityPersonProfileBindingImpl;
import com.zalvono.moments.databinding.ActivitySearchBindingImpl;
import com.zalvono.moments.databinding.ActivitySetPersonNameBindingImpl;
import com.zalvono.moments.databinding.ActivityShareLinkBindingImpl;
import com.zalvono.moments.databinding.ActivityShareRoleAddBindingImpl;
import com.zalvono.moments.databinding.ActivitySinglePhotoBindingImpl;
import com.zalvono.moments.databinding.ActivitySmartContentBindingImpl;
import com.zalvono.moments.databinding.ContentSinglePhotoBindingImpl;
import com.zalvono.moments.databinding.FragmentAlbumListBindingImpl;
import com.zalvono.moments.databinding.FragmentSharedWithMeBindingImpl;
import com.zalvono.moments.databinding.FragmentSharedWithOthersBindingImpl;
import com.zalvono.moments.databinding.FragmentTabMoreBindingImpl;
import com.zalvono.moments.databinding.FragmentTimelineBindingImpl;
import com.zalvono.moments.databinding.ItemAlbumAutoBindingImpl;
import com.zalvono.moments.databinding.ItemAlbumAutoHBindingImpl;
import com.zalvono.moments.databinding.ItemAlbumManualHBindingImpl;
import com.zalvono.moments.databinding.ItemAlbumManualVBindingImpl;
import com.zalvono.moments.databinding.ItemImageGroupBindingImpl;
import com.zalvono.moments.databinding.ItemImageItemBindingImpl;
import com.zalvono.moments.databinding.ItemInfoPersonBindingImpl;
import com.zalvono.moments.databinding.ItemInfoPersonMoreBindingImpl;
import com.zalvono.moments.databinding.ItemManualAlbumHeaderBindingImpl;
import com.zalvono.moments.databinding.ItemPersonGroupBindingImpl;
import com.zalvono.moments.databinding.ItemPersonMoreGroupBindingImpl;
import com.zalvono.moments.databinding.ItemPersonNameBindingImpl;
import com.zalvono.moments.databinding.ItemSearchHistoryBindingImpl;
import com.zalvono.moments.databinding.ItemShareRoleBindingImpl;
import com.zalvono.moments.databinding.ItemSharedWithMeBindingImpl;
import com.zalvono.moments.databinding.ItemSharedWithOthersBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All state is static and fixed when the class loads, so an instance holds nothing of its own and
 * any two instances behave the same.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers run from 1 to 33 with no gaps; 0 is left unused because the sparse lookup
   * reports 0 for a layout id it does not hold, and getDataBinder reads 0 as an unmapped layout.
   */
  private static final int LAYOUT_ACTIVITYALBUMCONTENT = 1;

  private static final int LAYOUT_ACTIVITYALBUMSHAREDWITHMECONTENT = 2;

  private static final int LAYOUT_ACTIVITYIMAGEGROUPLIST = 3;

  private static final int LAYOUT_ACTIVITYIMAGEINFO = 4;

  private static final int LAYOUT_ACTIVITYPERSONPROFILE = 5;

  private static final int LAYOUT_ACTIVITYSEARCH = 6;

  private static final int LAYOUT_ACTIVITYSETPERSONNAME = 7;

  private static final int LAYOUT_ACTIVITYSHARELINK = 8;

  private static final int LAYOUT_ACTIVITYSHAREROLEADD = 9;

  private static final int LAYOUT_ACTIVITYSINGLEPHOTO = 10;

  private static final int LAYOUT_ACTIVITYSMARTCONTENT = 11;

  private static final int LAYOUT_CONTENTSINGLEPHOTO = 12;

  private static final int LAYOUT_FRAGMENTALBUMLIST = 13;

  private static final int LAYOUT_FRAGMENTSHAREDWITHME = 14;

  private static final int LAYOUT_FRAGMENTSHAREDWITHOTHERS = 15;

  private static final int LAYOUT_FRAGMENTTABMORE = 16;

  private static final int LAYOUT_FRAGMENTTIMELINE = 17;

  private static final int LAYOUT_ITEMALBUMAUTO = 18;

  private static final int LAYOUT_ITEMALBUMAUTOH = 19;

  private static final int LAYOUT_ITEMALBUMMANUALH = 20;

  private static final int LAYOUT_ITEMALBUMMANUALV = 21;

  private static final int LAYOUT_ITEMIMAGEGROUP = 22;

  private static final int LAYOUT_ITEMIMAGEITEM = 23;

  private static final int LAYOUT_ITEMINFOPERSON = 24;

  private static final int LAYOUT_ITEMINFOPERSONMORE = 25;

  private static final int LAYOUT_ITEMMANUALALBUMHEADER = 26;

  private static final int LAYOUT_ITEMPERSONGROUP = 27;

  private static final int LAYOUT_ITEMPERSONMOREGROUP = 28;

  private static final int LAYOUT_ITEMPERSONNAME = 29;

  private static final int LAYOUT_ITEMSEARCHHISTORY = 30;

  private static final int LAYOUT_ITEMSHAREROLE = 31;

  private static final int LAYOUT_ITEMSHAREDWITHME = 32;

  private static final int LAYOUT_ITEMSHAREDWITHOTHERS = 33;

  /**
   * Keyed by R.layout resource id and valued by local number; the initial capacity 33 matches the
   * put calls below, one per layout constant.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(33);

  static {
    // Filled in the static initializer, so the table is complete before any getDataBinder call
    // reads it. Adding a layout needs a new constant, a put here, a switch case and a tag entry in
    // InnerLayoutIdLookup, all kept in step.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_album_content, LAYOUT_ACTIVITYALBUMCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_album_shared_with_me_content, LAYOUT_ACTIVITYALBUMSHAREDWITHMECONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_image_group_list, LAYOUT_ACTIVITYIMAGEGROUPLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_image_info, LAYOUT_ACTIVITYIMAGEINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_person_profile, LAYOUT_ACTIVITYPERSONPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_search, LAYOUT_ACTIVITYSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_set_person_name, LAYOUT_ACTIVITYSETPERSONNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_share_link, LAYOUT_ACTIVITYSHARELINK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_share_role_add, LAYOUT_ACTIVITYSHAREROLEADD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_single_photo, LAYOUT_ACTIVITYSINGLEPHOTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_smart_content, LAYOUT_ACTIVITYSMARTCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.content_single_photo, LAYOUT_CONTENTSINGLEPHOTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_album_list, LAYOUT_FRAGMENTALBUMLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_shared_with_me, LAYOUT_FRAGMENTSHAREDWITHME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_shared_with_others, LAYOUT_FRAGMENTSHAREDWITHOTHERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_tab_more, LAYOUT_FRAGMENTTABMORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_timeline, LAYOUT_FRAGMENTTIMELINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_album_auto, LAYOUT_ITEMALBUMAUTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_album_auto_h, LAYOUT_ITEMALBUMAUTOH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_album_manual_h, LAYOUT_ITEMALBUMMANUALH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_album_manual_v, LAYOUT_ITEMALBUMMANUALV);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_image_group, LAYOUT_ITEMIMAGEGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_image_item, LAYOUT_ITEMIMAGEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_info_person, LAYOUT_ITEMINFOPERSON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_info_person_more, LAYOUT_ITEMINFOPERSONMORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_manual_album_header, LAYOUT_ITEMMANUALALBUMHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_person_group, LAYOUT_ITEMPERSONGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_person_more_group, LAYOUT_ITEMPERSONMOREGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_person_name, LAYOUT_ITEMPERSONNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_search_history, LAYOUT_ITEMSEARCHHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_share_role, LAYOUT_ITEMSHAREROLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_shared_with_me, LAYOUT_ITEMSHAREDWITHME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_shared_with_others, LAYOUT_ITEMSHAREDWITHOTHERS);
  }

  /**
   * Builds the binding for one root view: translate the layout id, require a tag, then dispatch to
   * the case that holds the expected tag and binding class.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, so an id not listed above, such as a layout
    // from another module, yields 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is the only check that the view matches the requested layout; a differing tag
      // makes the case throw instead of building a binding over the wrong view hierarchy.
      final Object tag = view.getTag();
      // A missing tag is reported apart from a wrong one: null throws RuntimeException here, while
      // a non-null mismatch throws IllegalArgumentException inside the case, whose message names
      // the expected layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Every case has the same shape: compare the tag with the single string this layout
        // accepts, construct the binding on a match, else throw with the received tag; each case
        // ends in return or throw, so none falls through.
        case  LAYOUT_ACTIVITYALBUMCONTENT: {
          // Calling equals on the literal keeps the test valid for tags that are not strings: any
          // non-String object simply fails to match and reaches the throw.
          if ("layout/activity_album_content_0".equals(tag)) {
            return new ActivityAlbumContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_album_content is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYALBUMSHAREDWITHMECONTENT: {
          if ("layout/activity_album_shared_with_me_content_0".equals(tag)) {
            return new ActivityAlbumSharedWithMeContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_album_shared_with_me_content is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYIMAGEGROUPLIST: {
          if ("layout/activity_image_group_list_0".equals(tag)) {
            return new ActivityImageGroupListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_image_group_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYIMAGEINFO: {
          if ("layout/activity_image_info_0".equals(tag)) {
            return new ActivityImageInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_image_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPERSONPROFILE: {
          if ("layout/activity_person_profile_0".equals(tag)) {
            return new ActivityPersonProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_person_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSEARCH: {
          if ("layout/activity_search_0".equals(tag)) {
            return new ActivitySearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_search is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETPERSONNAME: {
          if ("layout/activity_set_person_name_0".equals(tag)) {
            return new ActivitySetPersonNameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_set_person_name is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHARELINK: {
          if ("layout/activity_share_link_0".equals(tag)) {
            return new ActivityShareLinkBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_share_link is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHAREROLEADD: {
          if ("layout/activity_share_role_add_0".equals(tag)) {
            return new ActivityShareRoleAddBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_share_role_add is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSINGLEPHOTO: {
          if ("layout/activity_single_photo_0".equals(tag)) {
            return new ActivitySinglePhotoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_single_photo is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSMARTCONTENT: {
          if ("layout/activity_smart_content_0".equals(tag)) {
            return new ActivitySmartContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_smart_content is invalid. Received: " + tag);
        }
        // content_single_photo is mapped apart from activity_single_photo (local number 10), with
        // its own tag and binding class, so each of the two layout ids accepts only its own tag.
        case  LAYOUT_CONTENTSINGLEPHOTO: {
          if ("layout/content_single_photo_0".equals(tag)) {
            return new ContentSinglePhotoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for content_single_photo is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTALBUMLIST: {
          if ("layout/fragment_album_list_0".equals(tag)) {
            return new FragmentAlbumListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_album_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSHAREDWITHME: {
          if ("layout/fragment_shared_with_me_0".equals(tag)) {
            return new FragmentSharedWithMeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_shared_with_me is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSHAREDWITHOTHERS: {
          if ("layout/fragment_shared_with_others_0".equals(tag)) {
            return new FragmentSharedWithOthersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_shared_with_others is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTABMORE: {
          if ("layout/fragment_tab_more_0".equals(tag)) {
            return new FragmentTabMoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tab_more is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTIMELINE: {
          if ("layout/fragment_timeline_0".equals(tag)) {
            return new FragmentTimelineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_timeline is invalid. Received: " + tag);
        }
        // Example: R.layout.item_album_auto maps to 18, so a view tagged
        // "layout/item_album_auto_0" gets an ItemAlbumAutoBindingImpl; a view tagged
        // "layout/item_album_auto_h_0" passed with the same id is rejected, because the match is
        // exact, not by prefix.
        case  LAYOUT_ITEMALBUMAUTO: {
          if ("layout/item_album_auto_0".equals(tag)) {
            return new ItemAlbumAutoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_album_auto is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMALBUMAUTOH: {
          if ("layout/item_album_auto_h_0".equals(tag)) {
            return new ItemAlbumAutoHBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_album_auto_h is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMALBUMMANUALH: {
          if ("layout/item_album_manual_h_0".equals(tag)) {
            return new ItemAlbumManualHBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_album_manual_h is invalid. Received: " + tag);
        }
        // The _v and _h manual album layouts have separate ids and tags; passing the horizontal
        // layout id with a view tagged for the vertical one throws rather than building the other
        // binding.
        case  LAYOUT_ITEMALBUMMANUALV: {
          if ("layout/item_album_manual_v_0".equals(tag)) {
            return new ItemAlbumManualVBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_album_manual_v is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMIMAGEGROUP: {
          if ("layout/item_image_group_0".equals(tag)) {
            return new ItemImageGroupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_image_group is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMIMAGEITEM: {
          if ("layout/item_image_item_0".equals(tag)) {
            return new ItemImageItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_image_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINFOPERSON: {
          if ("layout/item_info_person_0".equals(tag)) {
            return new ItemInfoPersonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_info_person is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINFOPERSONMORE: {
          if ("layout/item_info_person_more_0".equals(tag)) {
            return new ItemInfoPersonMoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_info_person_more is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMANUALALBUMHEADER: {
          if ("layout/item_manual_album_header_0".equals(tag)) {
            return new ItemManualAlbumHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_manual_album_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPERSONGROUP: {
          if ("layout/item_person_group_0".equals(tag)) {
            return new ItemPersonGroupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_person_group is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPERSONMOREGROUP: {
          if ("layout/item_person_more_group_0".equals(tag)) {
            return new ItemPersonMoreGroupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_person_more_group is invalid. Received: " + tag);
        }
        // Worked trace: getDataBinder(c, v, R.layout.item_person_name) looks up 29, reads v's tag,
        // and returns a new ItemPersonNameBindingImpl only if the tag equals
        // "layout/item_person_name_0"; each call constructs a fresh binding.
        case  LAYOUT_ITEMPERSONNAME: {
          if ("layout/item_person_name_0".equals(tag)) {
            return new ItemPersonNameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_person_name is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSEARCHHISTORY: {
          if ("layout/item_search_history_0".equals(tag)) {
            return new ItemSearchHistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_search_history is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSHAREROLE: {
          if ("layout/item_share_role_0".equals(tag)) {
            return new ItemShareRoleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_share_role is invalid. Received: " + tag);
        }
        // item_shared_with_me and item_shared_with_others use the same check; a tag from one
        // passed with the other's layout id throws, and the message names the layout that was
        // expected.
        case  LAYOUT_ITEMSHAREDWITHME: {
          if ("layout/item_shared_with_me_0".equals(tag)) {
            return new ItemSharedWithMeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_shared_with_me is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSHAREDWITHOTHERS: {
          if ("layout/item_shared_with_others_0".equals(tag)) {
            return new ItemSharedWithOthersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_shared_with_others is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is absent from INTERNAL_LAYOUT_ID_LOOKUP; every mapped case
    // either returns or throws before this point.
    return null;
  }

  /**
   * Variant that takes the layout as an array of root views; its tag check reads only views[0].
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup, so views[0] below is always in range.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same table as the single-view overload, so an unmapped id gives 0 and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read; the other elements are never inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so for a mapped layout whose first view has a tag the method
      // returns null; none of the 33 layouts here is built through this overload.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder: maps a tag such as "layout/activity_search_0" to
   * R.layout.activity_search, and returns 0 for null or for any string not in the table.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // This read is what first fills InnerLayoutIdLookup, through Java's class initialization on
    // first use; the null test below avoids unboxing a missing entry into a NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Gives the variable name for a variable id, for example 24 gives "name" and 0 gives "_all".
   */
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id outside 0 to 70, so callers receive null rather than
    // an exception for an unknown id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * The returned list is a new ArrayList on every call, so a caller may change it without
   * affecting later calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A fresh base-adapters mapper is created on each call; none is cached here.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in a nested class so its table is built only when convertBrIdToString first reads it, not
   * when the outer class loads.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 71 matches the keys 0 through 70 put below, one name per id with no gaps.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(71);

    static {
      // Id 0 holds "_all"; the named variables from 1 up are sorted by character code, which is
      // why "mPath" at 23 comes before "name" at 24.
      sKeys.put(0, "_all");
      sKeys.put(1, "account");
      sKeys.put(2, "address");
      sKeys.put(3, "avatarInitail");
      sKeys.put(4, "checked");
      sKeys.put(5, "colorResId");
      sKeys.put(6, "date");
      sKeys.put(7, "description");
      sKeys.put(8, "downloadEnabled");
      sKeys.put(9, "email");
      sKeys.put(10, "emptyViewImage");
      sKeys.put(11, "enhancementApplied");
      sKeys.put(12, "exifDevice");
      sKeys.put(13, "exifExposure");
      sKeys.put(14, "fileMeta");
      sKeys.put(15, "fileName");
      sKeys.put(16, "gpsStr");
      sKeys.put(17, "iconId");
      sKeys.put(18, "interval");
      sKeys.put(19, "isLivePhoto");
      sKeys.put(20, "isLiveProgressBarVisible");
      sKeys.put(21, "itemCountStr");
      sKeys.put(22, "keyword");
      sKeys.put(23, "mPath");
      sKeys.put(24, "name");
      sKeys.put(25, "nameInitail");
      sKeys.put(26, "nickName");
      sKeys.put(27, "performSearch");
      sKeys.put(28, "personMoreCountStr");
      sKeys.put(29, "personProfileAvatar");
      sKeys.put(30, "personProfilePhotoUrl");
      sKeys.put(31, "photoBackupEnabledString");
      sKeys.put(32, "photoBackupEnabledSubString");
      sKeys.put(33, "photoBackupImagePath");
      sKeys.put(34, "photoBackupProgress");
      sKeys.put(35, "privateRoleString");
      sKeys.put(36, "privateShare");
      sKeys.put(37, "publicShare");
      sKeys.put(38, "shareLinkUrl");
      sKeys.put(39, "sharedAlbumTitle");
      sKeys.put(40, "sharedToStr");
      sKeys.put(41, "showAddress");
      sKeys.put(42, "showAnimateImage");
      sKeys.put(43, "showAvatarInitail");
      sKeys.put(44, "showDate");
      sKeys.put(45, "showDescription");
      sKeys.put(46, "showEmptyView");
      sKeys.put(47, "showExif");
      sKeys.put(48, "showExifDevice");
      sKeys.put(49, "showExifExposure");
      sKeys.put(50, "showGeoInfo");
      sKeys.put(51, "showGpsInfo");
      sKeys.put(52, "showLoadingView");
      sKeys.put(53, "showPeople");
      sKeys.put(54, "showPhotoBackupImage");
      sKeys.put(55, "showPhotoBackupStatusIcon");
      sKeys.put(56, "showPlayBtn");
      sKeys.put(57, "showSearchResult");
      sKeys.put(58, "showShared");
      sKeys.put(59, "showTag");
      sKeys.put(60, "showUploadQueueTaskCount");
      sKeys.put(61, "smPath");
      sKeys.put(62, "takenMonthStr");
      sKeys.put(63, "time");
      sKeys.put(64, "title");
      sKeys.put(65, "type");
      sKeys.put(66, "uploadQueueTaskCount");
      sKeys.put(67, "userInputAddress");
      sKeys.put(68, "viewModel");
      sKeys.put(69, "xLPath");
      // The table is keyed by int, so "xLPath" at 69 and "xlPath" here are separate names with
      // separate ids even though they differ only in letter case.
      sKeys.put(70, "xlPath");
    }
  }

  /**
   * Built lazily like InnerBrLookup, on the first getLayoutId call with a non-null tag; each key
   * is the exact string getDataBinder compares against, so the two must change together.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Capacity 33 matches the put calls below, one tag per mapped layout.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(33);

    static {
      // Example: getLayoutId("layout/item_share_role_0") returns R.layout.item_share_role, which
      // INTERNAL_LAYOUT_ID_LOOKUP turns into 31 when that id is passed back to getDataBinder.
      sKeys.put("layout/activity_album_content_0", R.layout.activity_album_content);
      sKeys.put("layout/activity_album_shared_with_me_content_0", R.layout.activity_album_shared_with_me_content);
      sKeys.put("layout/activity_image_group_list_0", R.layout.activity_image_group_list);
      sKeys.put("layout/activity_image_info_0", R.layout.activity_image_info);
      sKeys.put("layout/activity_person_profile_0", R.layout.activity_person_profile);
      sKeys.put("layout/activity_search_0", R.layout.activity_search);
      sKeys.put("layout/activity_set_person_name_0", R.layout.activity_set_person_name);
      sKeys.put("layout/activity_share_link_0", R.layout.activity_share_link);
      sKeys.put("layout/activity_share_role_add_0", R.layout.activity_share_role_add);
      sKeys.put("layout/activity_single_photo_0", R.layout.activity_single_photo);
      sKeys.put("layout/activity_smart_content_0", R.layout.activity_smart_content);
      sKeys.put("layout/content_single_photo_0", R.layout.content_single_photo);
      sKeys.put("layout/fragment_album_list_0", R.layout.fragment_album_list);
      sKeys.put("layout/fragment_shared_with_me_0", R.layout.fragment_shared_with_me);
      sKeys.put("layout/fragment_shared_with_others_0", R.layout.fragment_shared_with_others);
      sKeys.put("layout/fragment_tab_more_0", R.layout.fragment_tab_more);
      sKeys.put("layout/fragment_timeline_0", R.layout.fragment_timeline);
      sKeys.put("layout/item_album_auto_0", R.layout.item_album_auto);
      sKeys.put("layout/item_album_auto_h_0", R.layout.item_album_auto_h);
      sKeys.put("layout/item_album_manual_h_0", R.layout.item_album_manual_h);
      sKeys.put("layout/item_album_manual_v_0", R.layout.item_album_manual_v);
      sKeys.put("layout/item_image_group_0", R.layout.item_image_group);
      sKeys.put("layout/item_image_item_0", R.layout.item_image_item);
      sKeys.put("layout/item_info_person_0", R.layout.item_info_person);
      sKeys.put("layout/item_info_person_more_0", R.layout.item_info_person_more);
      sKeys.put("layout/item_manual_album_header_0", R.layout.item_manual_album_header);
      sKeys.put("layout/item_person_group_0", R.layout.item_person_group);
      sKeys.put("layout/item_person_more_group_0", R.layout.item_person_more_group);
      sKeys.put("layout/item_person_name_0", R.layout.item_person_name);
      sKeys.put("layout/item_search_history_0", R.layout.item_search_history);
      sKeys.put("layout/item_share_role_0", R.layout.item_share_role);
      sKeys.put("layout/item_shared_with_me_0", R.layout.item_shared_with_me);
      sKeys.put("layout/item_shared_with_others_0", R.layout.item_shared_with_others);
    }
  }
}
