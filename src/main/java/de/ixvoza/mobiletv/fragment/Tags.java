/*
 * Holds string constants used as fragment tags when adding, replacing and finding fragments in a
 * FragmentManager. Each value is the package name plus a suffix, so each base tag is a distinct
 * string that cannot collide with tags outside this package. Several constants are aliases that
 * share another constant's value, so a fragment added under one name is found under the other. As
 * interface fields, all of them are implicitly public, static and final.
 */
package de.ixvoza.mobiletv.fragment;

/**
 * Use Tags as String constants for looking up Fragments in the FragmentManager
 */

public interface Tags
{
	/**
	 * TabletLiveFragment replaces the detail fragment under this tag on every selection, so only
	 * one metabox is found under it.
	 */
	final String metaBoxTag						= Tags.class.getPackage().getName() + ".MetaBox";

	final String matchDayMetaBoxTag				= Tags.class.getPackage().getName() + ".MatchDayMetaBox";

	/**
	 * TabletLiveFragment looks this tag up on each selection and replaces whatever it finds with
	 * an animate-out fragment.
	 */
	final String liveStandingsTag				= Tags.class.getPackage().getName() + ".LiveStandings";

	final String contentTag 					= Tags.class.getPackage().getName() + ".Content";

	final String showDetailsTag  				= Tags.class.getPackage().getName() + ".ShowDetails";

	final String floatingPlayerTag  			= Tags.class.getPackage().getName() + ".FloatingPlayer";

	final String playerControlsTag  			= Tags.class.getPackage().getName() + ".PlayerControls";

	final String infoContentTag  				= Tags.class.getPackage().getName() + ".InfoContent";

	/**
	 * TabletLiveFragment finds the player under this tag in onDetach and removes it.
	 */
	final String playerTag  					= Tags.class.getPackage().getName() + ".Player";
	
	final String newsRoomTag					= Tags.class.getPackage().getName() + ".NewsRoom";

	final String netzkinoDetailTag				= Tags.class.getPackage().getName() + ".NetzkinoDetail";

	final String errorDialogTag 				= Tags.class.getPackage().getName() + ".ErrorDialog";

	final String termsDialogTag  				= Tags.class.getPackage().getName() + ".TermsDialog";

	final String deprecatedDialogTag  			= Tags.class.getPackage().getName() + ".DeprecatedDialog";

	final String ipRestrictedDialogTag  		= Tags.class.getPackage().getName() + ".IPRestrictedDialog";

	final String connectivityDialogTag  		= Tags.class.getPackage().getName() + ".ConnectivityDialog";

	final String inputDialogTag					= Tags.class.getPackage().getName() + ".InputDialog";

	final String showDetailsDialogTag			= Tags.class.getPackage().getName() + ".ShowDetailsDiaog";
	
	final String deezerPlayerTag				= Tags.class.getPackage().getName() + ".DeezerPlayer";

	final String deezerPlaylistPlayerTag		= Tags.class.getPackage().getName() + ".DeezerPlaylistPlayer";

	final String deezerStartPageTag				= Tags.class.getPackage().getName() + ".DeezerStartPage";

	final String deezerYoutubeSessionTag		= Tags.class.getPackage().getName() + ".DeezerYoutubeSession";

    final String deezerRegisterTag              = Tags.class.getPackage().getName() + ".DeezerRegister";

	final String emDetailTag					= Tags.class.getPackage().getName() + ".EMDetail";

	final String blDetailTag                    = Tags.class.getPackage().getName() + ".BLDetail";

	/**
	 * This and the next three aliases share the value of the tag they name, so they are
	 * interchangeable in lookups.
	 */
	final String MAIN_CONTENT					= contentTag;

	final String contentFragment				= contentTag;

	final String MATCH_DETAILS					= matchDayMetaBoxTag;

	final String NETZKINO_FILM					= netzkinoDetailTag;

	final String helpContentTag					= infoContentTag;

	/**
	 * The last three tags are independent values, not aliases.
	 */
	final String CAROUSEL						= Tags.class.getPackage().getName() + ".Carousel";

	final String NOW_TV							= Tags.class.getPackage().getName() + ".NowTV";

	final String WEBVIEW						= Tags.class.getPackage().getName() + ".WebView";


}
