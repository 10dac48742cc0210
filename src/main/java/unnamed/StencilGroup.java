/*
 * Builds and lazily fills a tree of stencil groups for a shape palette. initRoot creates the
 * static root and its top-level groups. expand fills one group's children on demand. getNames and
 * renderThumbnails then turn those children into parallel arrays of labels and 128-by-128 preview
 * bitmaps. Built-in groups either create shape objects in code or decode drawable resources, while
 * custom image groups scan a folder, read an optional JSON config for a scale ratio, and turn each
 * image and subfolder into an entry. All decoding shares one static BitmapFactory.Options that
 * initRoot configures, and the flowchart, bpmn and arrows lists sit in static caches so a rebuilt
 * tree reuses them.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talrerex.droiddia.DroidDiaActivity;
import com.talrerex.gred.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A node in the palette tree. Group nodes own a children list that expand fills, and leaf nodes
 * carry the Shape that is drawn as a thumbnail. Callers must call expand before getNames or
 * renderThumbnails, because both read children without a null check.
 */
final public class StencilGroup {
	/**
	 * Set only by initRoot; each call replaces the whole tree with fresh group nodes, while the
	 * static caches below survive the replacement.
	 */
	public static StencilGroup root = null;
	/**
	 * The code uses 1 for groups, 2 for entries that carry a shape, and 3 only for the "from file"
	 * entry; renderThumbnails treats 1 and 3 the same way.
	 */
	public int kind;
	/**
	 * For kind 2 this is the stencil drawn into the thumbnail. For custom folders it is a
	 * BitmapObject icon. Top-level groups built in initRoot have null here.
	 */
	public Shape shape;
	/**
	 * A drawable id whose decoded bitmap becomes the thumbnail for kind 1 and 3 nodes. The value
	 * -1 makes renderThumbnails draw shape instead, so any node with -1 must have a non-null
	 * shape.
	 */
	private int resourceId;
	public String name;
	/**
	 * Non-null only for subfolders found by loadCustomFolder; expand uses it to route the node
	 * back into loadCustomFolder with this directory as the root.
	 */
	public String path;
	/**
	 * Set by addChild. Nodes reused from a static cache keep pointing at the group that first
	 * built them.
	 */
	public StencilGroup parent;
	/**
	 * The first constructor sets offsetX and offsetY to -1 and -1. The six-argument constructor
	 * stores a width and height pair here, which loadCustomFolder derives from the image or from a
	 * "[w,h]" suffix in the file name.
	 */
	public int offsetX;
	public int offsetY;
	/**
	 * Stays null until addChild or a cache assignment runs. Index i here matches index i in the
	 * arrays from getNames and renderThumbnails.
	 */
	public ArrayList children;
	
	/**
	 * Shared by every decode in the class, so settings made in initRoot also apply to later
	 * loadShape, renderThumbnails and custom folder decodes.
	 */
	private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	
	/**
	 * These three static lists hold the children lists of the first flowchart, bpmn and arrows
	 * groups to be filled. A later group with the same name takes the same list object rather than
	 * a copy, so both groups see the same entries.
	 */
	private static ArrayList flowchartCache = null;
	private static ArrayList bpmnCache = null;
	private static ArrayList backCache = null;
	
	/**
	 * Used for top-level groups and for leaf stencils. The field defaults are written first and
	 * then replaced by the arguments. offsetX and offsetY end as -1, which differs from the
	 * explicit sizes set by the six-argument constructor.
	 */
	private StencilGroup(String name, int resourceId, Shape shape, int kind)
	{
		this.kind = 1;
		this.shape = null;
		this.resourceId = 0;
		this.name = "";
		path = null;
		parent = null;
		offsetX = 0;
		offsetY = 0;
		children = null;
		
		this.name = name;
		this.resourceId = resourceId;
		this.kind = kind;
		this.shape = shape;
		
		// -1 in both offsets is what distinguishes these nodes from custom images that carry an
		// explicit width and height.
		offsetX = -1;
		offsetY = -1;
	}
	
	/**
	 * Used only for custom folder images. kind is always set to 2 and resourceId to -1 here, so
	 * renderThumbnails draws the shape, and the two trailing ints land in offsetX and offsetY.
	 */
	private StencilGroup(String name, int resourceId, Shape shape, int kind, int offsetX, int offsetY)
	{
		this.kind = 1;
		
		this.shape = null;
		this.resourceId = 0;
		this.name = "";
		path = null;
		parent = null;
		this.offsetX = 0;
		this.offsetY = 0;
		children = null;
		
		this.name = name;
		// Forcing -1 means the resourceId and kind arguments have no effect on the stored node.
		this.resourceId = -1;
		this.kind = 2;
		this.shape = shape;
		
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/**
	 * Used for custom subfolders. kind is set to 1 so the entry behaves as a group, and path is
	 * kept so expand can list that directory later. offsetX and offsetY stay at 0.
	 */
	private StencilGroup(String name, String path, int resourceId, Shape shape, int kind)
	{
		this.kind = 1;
		
		this.shape = null;
		this.resourceId = 0;
		this.name = "";
		this.path = null;
		parent = null;
		offsetX = 0;
		offsetY = 0;
		children = null;
		
		this.name = name;
		this.resourceId = resourceId;
		this.kind = 1;
		this.shape = shape;
		
		// A non-null path is what sends a later expand on this node to loadCustomFolder instead of
		// the name-based branches.
		this.path = path;
	}
	
	/**
	 * Decodes a drawable with the shared options and wraps it in a BitmapObject whose position
	 * centres it inside a 128-by-128 thumbnail tile.
	 */
	private static BitmapObject loadShape(int resourceId, String name)
	{
		Bitmap srcBitmap = BitmapFactory.decodeResource(DroidDiaActivity.instance.getResources(), resourceId, decodeOptions);
		// Centring example: a 96 by 64 bitmap gives x = (128 - 96) / 2 = 16 and y = (128 - 64) / 2
		// = 32. A bitmap wider than 128 gets a negative x.
		int x = (128 - srcBitmap.getWidth())/2;
		int y = (128 - srcBitmap.getHeight())/2;
		BitmapObject bob = new BitmapObject(x, y, srcBitmap.getWidth(), srcBitmap.getHeight(), srcBitmap, name, 0, null);
		
		return bob;
	}
	
	/**
	 * Reads the whole file into a String in 10240-byte chunks, decoding each chunk with the
	 * platform default charset. Returns null if opening or reading throws, and loadCustomFolder
	 * then skips the config.
	 */
	private static String readFile(File file)
	{
		int bufferSize = 10240;
		byte[] buffer = new byte[bufferSize];
		StringBuffer sb = new StringBuffer();
		boolean finish = false;
		FileInputStream is;
		try {
			is = new FileInputStream(file);
			while(!finish) {
				// read returns -1 at end of file. With a non-empty buffer it never returns 0, so a
				// count of 0 or less ends the loop.
				int count = is.read(buffer);				
				if(count>0) {
					sb.append(new String(buffer, 0, count));
				}
				else {
					finish = true;
				}
			}
			is.close();
			return sb.toString();
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Creates the list on first use and links the child back to this node, which is the only place
	 * in the class that sets parent.
	 */
	private void addChild(StencilGroup child)
	{
		if(children==null)
			children = new ArrayList();
		
		child.parent = this;
		children.add(child);
	}
	
	// Strips the extension and an "@prefix_" part; a trailing "[w,h]" gives the size in slots 1 and 2.
	private static Object[] parseName(String dirName) 
	{
		// Finds the last dot so that only the final extension is stripped. For "a.b.png", i starts
		// at 1, the loop finds 5 and sets i to 5, the next search returns -1, and the result is
		// "a.b".
		int i = dirName.indexOf(".");
		int n = i;
		while(n>=0) {
			n = dirName.indexOf(".", i+1);
			if(n>=0) {
				i = n;
			}
		}
		// Callers pass names containing a dot. Without one, i stays -1 and substring(0, -1)
		// throws.
		dirName = dirName.substring(0, i);
		// For a name such as "@12_box[200,100]", everything up to and including the first
		// underscore is dropped, leaving "box[200,100]". A leading "@" with no underscore leaves
		// the name unchanged.
		if(dirName.charAt(0)=='@') {
			i = dirName.indexOf("_");
			if(i>=0) {
				dirName = dirName.substring(i+1);
			}
		}
		Object[] obj = new Object[3];
		// Continuing the example, "box[200,100]" yields subdir "200,100", obj[0] "box", obj[1] 200
		// and obj[2] 100. With no brackets, slots 1 and 2 stay null.
		if(dirName.endsWith("]")) {
	    	i = dirName.indexOf('[');
	    	String subdir = dirName.substring(i+1, dirName.length()-1);
	    	Log.d("dir", subdir);
	    	dirName = dirName.substring(0, i);
	    	StringTokenizer st = new StringTokenizer(subdir, ",");
	    	// A non-numeric token throws inside new Integer and is swallowed. Any slot not yet
	    	// filled stays null, and loadCustomFolder then falls back to ratio scaling.
	    	try {
				if(st.hasMoreTokens()) {
					obj[1] = new Integer(st.nextToken());
				}
				if(st.hasMoreTokens()) {
					obj[2] = new Integer(st.nextToken());
				}
	    	} catch(Exception e) {    		
			}
	        
		}
		obj[0] = dirName;
		return obj;
	}
	
	/**
	 * Fills an empty arrows group with a back entry followed by arrow-like shapes. The list is
	 * built only once per process: later empty arrows groups take backCache. A group that already
	 * has children is left as it is.
	 */
	private static void populateArrows(StencilGroup sg)
	{	
		if(sg.children==null || sg.children.size()<=0) {
			if(backCache==null || backCache.size()<=0) {
				BitmapObject bob = loadShape(R.drawable.stencil_back, "<back>");
				sg.addChild(new StencilGroup("<back>", -1, bob, 2));
				// Most shapes are 40 by 40 at (44, 44), which centres them in the 128 tile because
				// (128 - 40) / 2 = 44.
				Shape arrow = new RightArrow(44, 44, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("arrow right", -1, arrow, 2));
				arrow = new ResizableShape(44, 44, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("arrow left", -1, arrow, 2));
				arrow = new ResizableShape2(44, 44, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("arrow up", -1, arrow, 2));
				arrow = new GridShape(44, 44, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("arrow down", -1, arrow, 2));
				// The narrow tail shapes are 20 wide at x 54, since (128 - 20) / 2 = 54. The
				// vertical ones mirror this with height 20 at y 54.
				arrow = new ArrowTailRight(54, 44, 20, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("tail right", -1, arrow, 2));
				arrow = new ArrowLeftShape(54, 44, 20, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("tail left", -1, arrow, 2));
				arrow = new ArrowPlain(44, 54, 40, 20, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("tail up", -1, arrow, 2));
				arrow = new ArrowDownShape2(44, 54, 40, 20, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("tail down", -1, arrow, 2));
				arrow = new ResizableRectShape(44, 44, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("pipe horizontal", -1, arrow, 2));
				arrow = new RectangleShape2(44, 44, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("pipe vertical", -1, arrow, 2));
				arrow = new ArrowCrossQuad(44, 44, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("cross quad", -1, arrow, 2));
				arrow = new ArrowCornerShape(44, 44, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("corner down-right", -1, arrow, 2));
				arrow = new LShape(44, 44, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("corner down-left", -1, arrow, 2));
				arrow = new BracketShape(44, 44, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("corner up-right", -1, arrow, 2));
				arrow = new CornerShape(44, 44, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("corner up-left", -1, arrow, 2));
				arrow = new ArrowCrossUpShape(44, 44, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("cross up", -1, arrow, 2));
				arrow = new ArrowDownShape(44, 44, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("cross down", -1, arrow, 2));
				arrow = new ArrowCrossLeft(44, 44, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("cross left", -1, arrow, 2));
				arrow = new ArrowCrossRightShape(44, 44, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
				sg.addChild(new StencilGroup("cross right", -1, arrow, 2));
				// backCache and sg.children now name the same list, so later additions to one show
				// up in the other.
				backCache = sg.children;
			}
			else
				sg.children = backCache;
		}
	}
	
	/**
	 * Must run before any group is expanded, because it sets the shared decode options and creates
	 * the root that the rest of the palette hangs from. The groups are added in the order they
	 * will appear in getNames and renderThumbnails.
	 */
	public static void initRoot() {
		// RGB_565 stores pixels in 16 bits without alpha, halving memory against ARGB_8888.
		// inScaled false keeps resources at their stored pixel size instead of scaling them to
		// screen density, which keeps the 128-pixel centring maths exact.
		decodeOptions.inPurgeable = true;
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inScaled = false;
		
		// The root uses resourceId 0 and kind 1. It is only a container, so renderThumbnails is
		// called on it rather than for it.
		root = new StencilGroup("root", 0, null, 1);
		
		// kind 3 marks this entry; expand has no branch for its name, so it keeps null children.
		StencilGroup group = new StencilGroup("from file", R.drawable.from_file, null, 3);
		root.addChild(group);
		
		// Expanding this name sets isGallery and loads the user's custom folder, which is the only
		// way release ever recycles anything.
		group = new StencilGroup("custom images", R.drawable.stencil_customs, null, 1);
		root.addChild(group);
		
		group = new StencilGroup("basics", R.drawable.stencil_basic, null, 1);
		root.addChild(group);
		
		group = new StencilGroup("flowchart", R.drawable.stencil_flowchart, null, 1);
		root.addChild(group);		
		
		group = new StencilGroup("bpmn", R.drawable.stencil_bpmn, null, 1);
		root.addChild(group);
		
		group = new StencilGroup("computers", R.drawable.stencil_computers, null, 1);
		root.addChild(group);

		group = new StencilGroup("people", R.drawable.stencil_peoples, null, 1);
		root.addChild(group);

		// Phones and places are filled right here, not in expand. expand has no branch for their
		// names and simply returns true with these children.
		group = new StencilGroup("phones", R.drawable.stencil_phones, null, 1);
		root.addChild(group);
		// Every populated group starts with a "<back>" entry at index 0, built from the same
		// drawable.
		BitmapObject bob = loadShape(R.drawable.stencil_back, "<back>");
		group.addChild(new StencilGroup("<back>", -1, bob, 2));
		bob = loadShape(R.drawable.osa_iphone, "iphone");
		group.addChild(new StencilGroup("iphone", -1, bob, 2));
		bob = loadShape(R.drawable.osa_mobile_pda, "pda mobile");
		group.addChild(new StencilGroup("pda mobile", -1, bob, 2));
		
		group = new StencilGroup("places", R.drawable.stencil_places, null, 1);
		root.addChild(group);
		bob = loadShape(R.drawable.stencil_back, "<back>");
		group.addChild(new StencilGroup("<back>", -1, bob, 2));
		bob = loadShape(R.drawable.osa_site_branch, "branch");
		group.addChild(new StencilGroup("branch", -1, bob, 2));
		bob = loadShape(R.drawable.osa_site_factory, "factory");
		group.addChild(new StencilGroup("factory", -1, bob, 2));
		bob = loadShape(R.drawable.osa_site_head_office, "head office");
		group.addChild(new StencilGroup("head office", -1, bob, 2));
		bob = loadShape(R.drawable.osa_site_neighbourhood, "neighbourhood");
		group.addChild(new StencilGroup("neighbourhood", -1, bob, 2));
		bob = loadShape(R.drawable.osa_home, "home");
		group.addChild(new StencilGroup("home", -1, bob, 2));
		
		group = new StencilGroup("text", R.drawable.stencil_free_text, null, 1);
		root.addChild(group);
		
		group = new StencilGroup("arrows", R.drawable.stencil_arrows, null, 1);
		root.addChild(group);  
	}
	
	/**
	 * Adds bitmap stencils for computer and network devices, each decoded and centred by
	 * loadShape. Unlike arrows there is no static cache, so a group from a new root decodes all
	 * the bitmaps again.
	 */
	private static void populateComputers(StencilGroup sg)
	{
		if(sg.children==null || sg.children.size()<=0) {
			BitmapObject bob = loadShape(R.drawable.stencil_back, "<back>");
			sg.addChild(new StencilGroup("<back>", -1, bob, 2));
			bob = loadShape(R.drawable.osa_desktop, "desktop");
			sg.addChild(new StencilGroup("desktop", -1, bob, 2));
			bob = loadShape(R.drawable.osa_desktop_imac, "imac");
			sg.addChild(new StencilGroup("imac", -1, bob, 2));
			bob = loadShape(R.drawable.osa_laptop, "laptop");
			sg.addChild(new StencilGroup("laptop", -1, bob, 2));
			bob = loadShape(R.drawable.osa_server, "server");
			sg.addChild(new StencilGroup("server", -1, bob, 2));
			bob = loadShape(R.drawable.osa_server_application, "app. server");
			sg.addChild(new StencilGroup("app. server", -1, bob, 2));
			bob = loadShape(R.drawable.osa_server_database, "db server");
			sg.addChild(new StencilGroup("db server", -1, bob, 2));
			bob = loadShape(R.drawable.osa_server_file, "file server");
			sg.addChild(new StencilGroup("file server", -1, bob, 2));
			bob = loadShape(R.drawable.osa_server_directory, "ldap server");
			sg.addChild(new StencilGroup("ldap server", -1, bob, 2));
			bob = loadShape(R.drawable.osa_server_monitor, "monitor server");
			sg.addChild(new StencilGroup("monitor server", -1, bob, 2));
			bob = loadShape(R.drawable.osa_server_web, "web server");
			sg.addChild(new StencilGroup("web server", -1, bob, 2));
			bob = loadShape(R.drawable.osa_hub, "switch");
			sg.addChild(new StencilGroup("switch", -1, bob, 2));
			bob = loadShape(R.drawable.osa_device_wireless_router, "wireless router");
			sg.addChild(new StencilGroup("wireless router", -1, bob, 2));
			bob = loadShape(R.drawable.router, "router");
			sg.addChild(new StencilGroup("router", -1, bob, 2));
			bob = loadShape(R.drawable.osa_ics_plc, "plc");
			sg.addChild(new StencilGroup("plc", -1, bob, 2));
			bob = loadShape(R.drawable.osa_printer, "printer");
			sg.addChild(new StencilGroup("printer", -1, bob, 2));
			bob = loadShape(R.drawable.osa_device_scanner, "scanner");
			sg.addChild(new StencilGroup("scanner", -1, bob, 2));
			bob = loadShape(R.drawable.osa_device_usb, "usb");
			sg.addChild(new StencilGroup("usb", -1, bob, 2));
			bob = loadShape(R.drawable.osa_drive_optical, "cd");
			sg.addChild(new StencilGroup("cd", -1, bob, 2));
			bob = loadShape(R.drawable.osa_media_flash, "flash");
			sg.addChild(new StencilGroup("flash", -1, bob, 2));
			bob = loadShape(R.drawable.osa_media_tape, "tape");
			sg.addChild(new StencilGroup("tape", -1, bob, 2));
			bob = loadShape(R.drawable.osa_wireless_network, "wireless network");
			sg.addChild(new StencilGroup("wireless network", -1, bob, 2));
			bob = loadShape(R.drawable.osa_cloud, "cloud");
			sg.addChild(new StencilGroup("cloud", -1, bob, 2));
			bob = loadShape(R.drawable.osa_firewall, "firewall");
			sg.addChild(new StencilGroup("firewall", -1, bob, 2));
			bob = loadShape(R.drawable.computer_internet, "internet");
			sg.addChild(new StencilGroup("internet", -1, bob, 2));
		}
	}

	/**
	 * Builds nine free-text samples in three groups of three: default font, serif and monospace.
	 * Each group has centre, left and right alignment. The entry names repeat across the three
	 * groups, so names alone do not identify an entry.
	 */
	private static void populateText(StencilGroup sg)
	{
		if(sg.children==null || sg.children.size()<=0) {
			BitmapObject bob = loadShape(R.drawable.stencil_back, "<back>");
			sg.addChild(new StencilGroup("<back>", -1, bob, 2));
			// The zero position and size are replaced when renderThumbnails centres the text using
			// getWidth and getHeight.
			FreeText a = new FreeText(0, 0, 0, 0, 0, Color.BLACK, "centered\r\ntext", null);
			a.setTextAlign("center");
			sg.addChild(new StencilGroup("text center", -1, a, 2));
			FreeText b = new FreeText(0, 0, 0, 0, 0, Color.BLACK, "left align\r\ntext", null);
			b.setTextAlign("left");
			sg.addChild(new StencilGroup("left align", -1, b, 2));
			FreeText c = new FreeText(0, 0, 0, 0, 0, Color.BLACK, "right align\r\ntext", null);
			c.setTextAlign("right");
			sg.addChild(new StencilGroup("right align", -1, c, 2));
			
			// In this method, updatePaint is called only on the entries whose font family was
			// changed after construction.
			FreeText d = new FreeText(0, 0, 0, 0, 0, Color.BLACK, "centered\r\ntext\r\nserif", null);
			d.setTextAlign("center");
			d.setFontFamily("serif");
			d.updatePaint();
			sg.addChild(new StencilGroup("text center", -1, d, 2));
			FreeText e = new FreeText(0, 0, 0, 0, 0, Color.BLACK, "left align\r\ntext\r\nserif", null);
			e.setTextAlign("left");
			e.setFontFamily("serif");
			e.updatePaint();
			sg.addChild(new StencilGroup("left align", -1, e, 2));
			FreeText f = new FreeText(0, 0, 0, 0, 0, Color.BLACK, "right align\r\ntext\r\nserif", null);
			f.setTextAlign("right");
			f.setFontFamily("serif");
			f.updatePaint();
			sg.addChild(new StencilGroup("right align", -1, f, 2));
			
			FreeText g = new FreeText(0, 0, 0, 0, 0, Color.BLACK, "centered\r\ntext\r\nmonospace", null);
			g.setTextAlign("center");
			g.setFontFamily("monospace");
			g.updatePaint();
			sg.addChild(new StencilGroup("text center", -1, g, 2));
			FreeText h = new FreeText(0, 0, 0, 0, 0, Color.BLACK, "left align\r\ntext\r\nmonospace", null);
			h.setTextAlign("left");
			h.setFontFamily("monospace");
			h.updatePaint();
			sg.addChild(new StencilGroup("left align", -1, h, 2));
			FreeText k = new FreeText(0, 0, 0, 0, 0, Color.BLACK, "right align\r\ntext\r\nmonospace", null);
			k.setTextAlign("right");
			k.setFontFamily("monospace");
			k.updatePaint();
			sg.addChild(new StencilGroup("right align", -1, k, 2));
		}
	}

	/**
	 * Adds user and role icons as bitmap stencils after the back entry, with no static cache.
	 */
	private static void populatePeople(StencilGroup sg)
	{
		if(sg.children==null || sg.children.size()<=0) {
			BitmapObject bob = loadShape(R.drawable.stencil_back, "<back>");
			sg.addChild(new StencilGroup("<back>", -1, bob, 2));
			bob = loadShape(R.drawable.osa_user_blue, "user blue");
			sg.addChild(new StencilGroup("user blue", -1, bob, 2));
			bob = loadShape(R.drawable.osa_user_green, "user green");
			sg.addChild(new StencilGroup("user green", -1, bob, 2));
			bob = loadShape(R.drawable.osa_user_audit, "auditor");
			sg.addChild(new StencilGroup("auditor", -1, bob, 2));
			bob = loadShape(R.drawable.osa_user_blue_security_specialist, "security");
			sg.addChild(new StencilGroup("security", -1, bob, 2));
			bob = loadShape(R.drawable.osa_user_blue_sysadmin, "syst. admin");
			sg.addChild(new StencilGroup("syst. admin", -1, bob, 2));
			bob = loadShape(R.drawable.osa_user_blue_tester, "tester");
			sg.addChild(new StencilGroup("tester", -1, bob, 2));
			bob = loadShape(R.drawable.osa_user_blue_tie, "customer");
			sg.addChild(new StencilGroup("customer", -1, bob, 2));
			bob = loadShape(R.drawable.osa_user_green_architect, "architect");
			sg.addChild(new StencilGroup("architect", -1, bob, 2));
			bob = loadShape(R.drawable.osa_user_green_business_manager, "manager");
			sg.addChild(new StencilGroup("manager", -1, bob, 2));
			bob = loadShape(R.drawable.osa_user_green_developer, "developer");
			sg.addChild(new StencilGroup("developer", -1, bob, 2));
			bob = loadShape(R.drawable.osa_user_green_operations, "operator");
			sg.addChild(new StencilGroup("operator", -1, bob, 2));
			bob = loadShape(R.drawable.osa_user_green_project_manager, "proj. manager");
			sg.addChild(new StencilGroup("proj. manager", -1, bob, 2));
			bob = loadShape(R.drawable.osa_user_green_service_manager, "service");
			sg.addChild(new StencilGroup("service", -1, bob, 2));
			bob = loadShape(R.drawable.osa_user_large_group, "group");
			sg.addChild(new StencilGroup("group", -1, bob, 2));
		}
	}
	
	/**
	 * The scale applied to a custom image's thumbnail size when the file name gives no explicit
	 * size. It defaults to 0.5 and is replaced by the "ratio" value from the folder's config file
	 * when present. A failed parse keeps the previous value.
	 */
	private double ratio = 0.5;
	/**
	 * Lists a directory and turns each subfolder into a kind 1 group and each PNG or JPG into a
	 * kind 2 entry. Every entry holds a BitmapObject, which release depends on. Although sg is a
	 * parameter, the directory comes from this node's path and the ratio is stored on this node,
	 * so both callers pass this. Returns false, adding nothing, when the directory cannot be
	 * listed or is empty.
	 */
	private boolean loadCustomFolder(StencilGroup sg)
	{
		// Already loaded: return without rescanning. release clears children so that the next
		// expand scans again.
		if(sg.children!=null && sg.children.size()>0)
			return true;
		
		File root = null;
		ArrayList images = new ArrayList();
		ArrayList groups = new ArrayList();
		
		// A subfolder node scans its own path. The top custom group reads the folder from
		// preferences and creates it if missing, so a first visit finds an empty folder and
		// returns false.
		if(path != null) {
			root = new File(path);
		}
		else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DroidDiaActivity.instance.getApplicationContext());
    		String dirPath = prefs.getString("main_custom_path", Environment.getExternalStorageDirectory()+"/.droiddia/custom");
    		root = new File(dirPath);
    		if(!root.exists()) {
    			root.mkdirs();
    		}			
		}
		
		// The config must hold a JSON object with a numeric "ratio", for example {"ratio": 0.25}.
		// A value that is not an object causes the ClassCastException caught below.
		File config = new File(root, "config");
		if(config.exists()) {
			String json = readFile(config);
			if(json!=null) {
				JSONTokener jsonTokener = new JSONTokener(json);
			    try {
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					ratio = jsonObject.getDouble("ratio");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
		}
		

		// listFiles returns null when the path is not a readable directory. That case and an empty
		// folder both take the false branch.
		File[] files = root.listFiles();
		if(files!=null && files.length>0) {
			try {
				// Arrays.sort throws IllegalArgumentException when the comparator breaks its
				// contract. That exception is caught, and the listing is still used in whatever
				// order it is left.
				Arrays.sort(files, new FileSortComparator(this));
			}
			catch(IllegalArgumentException iae) {
			}
			
			// The back entry goes first so it sits at index 0, as in the built-in groups.
			BitmapObject bob = loadShape(R.drawable.stencil_back, "<back>");
			sg.addChild(new StencilGroup("<back>", -1, bob, 2));
			if(files!=null && files.length>0) {
			    for (int i = 0; i < files.length; i++) {
			    	File f = files[i];
			    	
			    	// A subfolder with a readable "@folder.png" shows that image as its icon.
			    	// Otherwise it shows the stock folder drawable.
			    	if(f.isDirectory()) {
			    		// a folder's own "@folder.png" is used as its icon
			    		File trigger = new File(f,"@folder.png");
			    		// decodeFile returns null for an unreadable image, which sends the folder
			    		// to the stock icon branch.
			    		Bitmap srcBitmap = (trigger.exists() && trigger.isFile()) ? BitmapFactory.decodeFile(trigger.getPath(), decodeOptions) : null;
			    		if(srcBitmap != null) {
				    		int w, h;
				    		w = srcBitmap.getWidth();
				    		h = srcBitmap.getHeight();
				    		// Only a strictly longer side above 128 triggers scaling, keeping the
				    		// aspect ratio. For example, 256 by 128 becomes h = 128 * (128 / 256)
				    		// = 64 and w = 128. When width equals height neither branch runs, so
				    		// the decoded size is kept.
				    		if(w>h) {
				    			if(w>128) {
				    				h = (int)((float)h*(128f/(float)w));
				    				w = 128;
				    			}
				    		}
				    		else if(w<h) {
				    			if(h>128) {
				    				w = (int)((float)w*(128f/(float)h));
				    				h = 128;
				    			}
				    		}
							// Continuing the example, a 128 by 64 icon is placed at x 0 and y 32,
							// centred in the tile.
							int x = (128 - w)/2;
							int y = (128 - h)/2;
				    		bob = new BitmapObject(x, y, w, h, srcBitmap, name, 0, null);
				    		// resourceId -1 makes renderThumbnails draw this icon shape, and the
				    		// path lets a later expand scan the subfolder.
				    		sg.addChild(new StencilGroup(f.getName(), f.getPath(), -1, bob, 1));
			    		}
			    		else {
			    			bob = loadShape(R.drawable.stencil_folder, f.getName());
			    			// With no icon file, the thumbnail is decoded from the stencil_folder
			    			// resource; the shape is kept only for release() to recycle.
			    			sg.addChild(new StencilGroup(f.getName(), f.getPath(), R.drawable.stencil_folder, bob, 1));
			    		}
			    	}
			    	else {
			    		// Lowercasing makes the "@folder" and extension checks case-insensitive,
			    		// so "@Folder.PNG" and "photo.JPG" are treated like their lowercase forms.
			    		String fileName = f.getName().toLowerCase();
			    		// Folder icon files are shown only as a folder's thumbnail, never as
			    		// stencils.
			    		if(fileName.startsWith("@folder"))
			    			continue;
				    	// contains, not endsWith, so a name like "x.png.txt" also passes and then
				    	// fails to decode.
				    	if(fileName.contains(".png") || fileName.contains(".jpg")) {
				    		try {
					    		// decodeFile returns null for files it cannot decode. The getWidth
					    		// call then throws and the surrounding catch skips the file
					    		// silently.
					    		Bitmap srcBitmap = BitmapFactory.decodeFile(f.getPath(), decodeOptions);
					    		int w, h;
					    		w = srcBitmap.getWidth();
					    		h = srcBitmap.getHeight();
					    		if(w>h) {
					    			if(w>128) {
					    				h = (int)((float)h*(128f/(float)w));
					    				w = 128;
					    			}
					    		}
					    		else if(w<h) {
					    			if(h>128) {
					    				w = (int)((float)w*(128f/(float)h));
					    				h = 128;
					    			}
					    		}
								int x = (128 - w)/2;
								int y = (128 - h)/2;
					    		bob = new BitmapObject(x, y, w, h, srcBitmap, f.getPath(), 0, true, null);
					    		// The name shown in the palette comes from parseName, with the
					    		// extension, any "@..._" prefix and any "[w,h]" suffix removed.
					    		Object[] data = parseName(f.getName());
					    		// Both numbers must have parsed for the explicit size to be used.
					    		// With only one, the code falls through to ratio scaling.
					    		if(data[1]!=null  && data[2]!=null) {
					    			sg.addChild(new StencilGroup((String)data[0], -1, bob, 2, ((Integer)data[1]).intValue(), ((Integer)data[2]).intValue()));				    				
					    		}
					    		else {
						    		// The ratio scales the thumbnail size, not the original image.
						    		// A 400 by 200 image becomes 128 by 64 above, and with ratio
						    		// 0.5 that gives 64 by 32 as the stored width and height.
						    		w = (int)((double)w*ratio);
						    		h = (int)((double)h*ratio);
						    		sg.addChild(new StencilGroup((String)data[0], -1, bob, 2, w, h));
					    		}
				    		}
				    		catch(Exception e) {}
				    	}
			    	}
			    }
			}
			// Returns true even when every file was skipped, leaving just the back entry.
			return true;
		}
		else {
			return false;
		}
		
	}
	
	/**
	 * Returns child names in list order, so entry i matches bitmap i from renderThumbnails.
	 * children must be non-null, which holds after a successful expand or for groups filled in
	 * initRoot.
	 */
	public final String[] getNames()
	{
		String[] names = new String[children.size()];
		for(int i=0; i<names.length; ++i) {
    		StencilGroup sg = (StencilGroup) children.get(i);
    		names[i] = sg.name;
		}
		return names;
	}

	/**
	 * Makes a new array of bitmaps on every call, one per child in list order. Kind 2 entries and
	 * resource-less groups are drawn into fresh 128 by 128 ARGB_8888 bitmaps. Groups with a
	 * resource id are decoded with the shared RGB_565 options. A child of any other kind leaves a
	 * null in its slot.
	 */
	public final Bitmap[] renderThumbnails()
	{
		Bitmap[] bitmaps = new Bitmap[children.size()];
		for(int i=0; i<bitmaps.length; ++i) {
    		Bitmap srcBitmap;
    		StencilGroup sg = (StencilGroup) children.get(i);
    		switch(sg.kind) {
    		case 2:
				srcBitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
				Canvas srcCanvas = new Canvas(srcBitmap);
				Shape shape = sg.shape;
				// Text stencils are centred from their measured size, for example a width of 60
				// gives x = (128 - 60) / 2 = 34. This moves the stored shape itself, so the change
				// persists after the call.
				if(shape instanceof FreeText) {
					((FreeText)shape).setPosition((128 - ((FreeText)shape).getWidth())/2, (128 - ((FreeText)shape).getHeight())/2);
					((FreeText)shape).setThickness(0);
					// Text thumbnails get a slightly off-white background, while other shapes get
					// plain white.
					srcCanvas.drawColor(Color.rgb(250, 250, 250));
				}
				else if(shape instanceof FreeText2) {
					((FreeText2)shape).setPosition((128 - ((FreeText2)shape).getWidth())/2, (128 - ((FreeText2)shape).getHeight())/2);
					((FreeText2)shape).setThickness(0);
					srcCanvas.drawColor(Color.rgb(250, 250, 250));
				}
				else {
					srcCanvas.drawColor(Color.WHITE);
				}
				// The shape draws itself at the position stored when it was built, which is why
				// the built-in stencils use coordinates centred in the 128 tile.
				shape.draw(srcCanvas, 0);
				bitmaps[i] = srcBitmap;
    			break;
    		// Built-in groups and stock-icon folders decode their drawable. Custom folders with
    		// their own icon carry -1 and fall to the drawing branch.
    		case 3:
    		case 1:
	    		if(sg.resourceId!=-1) {
		    		srcBitmap = BitmapFactory.decodeResource(DroidDiaActivity.instance.getResources(), sg.resourceId, decodeOptions);
		    		bitmaps[i] = srcBitmap;
	    		}
	    		else {
	    			// This branch needs a non-null shape; loadCustomFolder supplies one for every
	    			// folder it adds with -1.
	    			srcBitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
					srcCanvas = new Canvas(srcBitmap);
					shape = sg.shape;
					srcCanvas.drawColor(Color.WHITE);
					shape.draw(srcCanvas, 0);
					bitmaps[i] = srcBitmap;
	    		}
	    		break;
    		}
		}
		return bitmaps;
	}

	/**
	 * Fills this group's children according to its name or path. Fixed groups are built only while
	 * children is empty, so repeated calls are cheap. It returns loadCustomFolder's result for
	 * custom folders and true in every other case, including names with no branch such as phones,
	 * places and "from file".
	 */
	public final boolean expand()
	{
    	// Only the top custom group is marked for release; subfolder groups reached through path
    	// are not.
    	if(name.equals("custom images")) {
    			isGallery = true;
    			return loadCustomFolder(this);
    	}
    	else if(path!=null) {
    		return loadCustomFolder(this);
    	}
    	else if(name.equals("basics")) {
    		if(children==null || children.size()<=0) {
    			BitmapObject bob = loadShape(R.drawable.stencil_back, "<back>");
    			addChild(new StencilGroup("<back>", -1, bob, 2));
    			// The positions centre each shape in the tile: the 100 by 60 rectangle at (14,
    			// 34), the 100-square diamond at (14, 14), the 100 by 50 ellipse at (14, 39), and
    			// the 80-square circle at (24, 24).
    			RectangleObject rect = new RectangleObject(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
    			addChild(new StencilGroup("rectangle", -1, rect, 2));
    			DiamondObject diamond = new DiamondObject(14, 14, 100, 100, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
    			addChild(new StencilGroup("diamond", -1, diamond, 2));
    			EllipseObject ellipse = new EllipseObject(14, 39, 100, 50, 0, 2, 2, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
    			addChild(new StencilGroup("ellipse", -1, ellipse, 2));
    			EllipseObject circle = new EllipseObject(24, 24, 80, 80, 0, 1, 2, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
    			addChild(new StencilGroup("circle", -1, circle, 2));

    			// The first rows after the black one pass different stroke and fill values. The
    			// five rows starting at the next red one pass the same value for both.
    			rect = new RectangleObject(14, 34, 100, 60, 0, 2, 10, 0xCC0000, "solid", 0xEA9999, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("rectangle", -1, rect, 2));
    			diamond = new DiamondObject(14, 14, 100, 100, 0, 2, 5, 0xCC0000, "solid", 0xEA9999, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("diamond", -1, diamond, 2));
    			ellipse = new EllipseObject(14, 39, 100, 50, 0, 2, 2, 0xCC0000, "solid", 0xEA9999, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("ellipse", -1, ellipse, 2));
    			circle = new EllipseObject(24, 24, 80, 80, 0, 1, 2, 0xCC0000, "solid", 0xEA9999, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("circle", -1, circle, 2));

    			rect = new RectangleObject(14, 34, 100, 60, 0, 2, 10, 0xB45F06, "solid", 0xF9CB9C, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("rectangle", -1, rect, 2));
    			diamond = new DiamondObject(14, 14, 100, 100, 0, 2, 5, 0xB45F06, "solid", 0xF9CB9C, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("diamond", -1, diamond, 2));
    			ellipse = new EllipseObject(14, 39, 100, 50, 0, 2, 2, 0xB45F06, "solid", 0xF9CB9C, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("ellipse", -1, ellipse, 2));
    			circle = new EllipseObject(24, 24, 80, 80, 0, 1, 2, 0xB45F06, "solid", 0xF9CB9C, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("circle", -1, circle, 2));

    			rect = new RectangleObject(14, 34, 100, 60, 0, 2, 10, 0xBF9000, "solid", 0xFFE599, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("rectangle", -1, rect, 2));
    			diamond = new DiamondObject(14, 14, 100, 100, 0, 2, 5, 0xBF9000, "solid", 0xFFE599, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("diamond", -1, diamond, 2));
    			ellipse = new EllipseObject(14, 39, 100, 50, 0, 2, 2, 0xBF9000, "solid", 0xFFE599, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("ellipse", -1, ellipse, 2));
    			circle = new EllipseObject(24, 24, 80, 80, 0, 1, 2, 0xBF9000, "solid", 0xFFE599, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("circle", -1, circle, 2));

    			rect = new RectangleObject(14, 34, 100, 60, 0, 2, 10, 0x38761D, "solid", 0xB6D7A8, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("rectangle", -1, rect, 2));
    			diamond = new DiamondObject(14, 14, 100, 100, 0, 2, 5, 0x38761D, "solid", 0xB6D7A8, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("diamond", -1, diamond, 2));
    			ellipse = new EllipseObject(14, 39, 100, 50, 0, 2, 2, 0x38761D, "solid", 0xB6D7A8, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("ellipse", -1, ellipse, 2));
    			circle = new EllipseObject(24, 24, 80, 80, 0, 1, 2, 0x38761D, "solid", 0xB6D7A8, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("circle", -1, circle, 2));

    			rect = new RectangleObject(14, 34, 100, 60, 0, 2, 10, 0x0B5394, "solid", 0x9FC5E8, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("rectangle", -1, rect, 2));
    			diamond = new DiamondObject(14, 14, 100, 100, 0, 2, 5, 0x0B5394, "solid", 0x9FC5E8, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("diamond", -1, diamond, 2));
    			ellipse = new EllipseObject(14, 39, 100, 50, 0, 2, 2, 0x0B5394, "solid", 0x9FC5E8, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("ellipse", -1, ellipse, 2));
    			circle = new EllipseObject(24, 24, 80, 80, 0, 1, 2, 0x0B5394, "solid", 0x9FC5E8, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("circle", -1, circle, 2));

    			rect = new RectangleObject(14, 34, 100, 60, 0, 2, 10, 0x741B47, "solid", 0xD5A6BD, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("rectangle", -1, rect, 2));
    			diamond = new DiamondObject(14, 14, 100, 100, 0, 2, 5, 0x741B47, "solid", 0xD5A6BD, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("diamond", -1, diamond, 2));
    			ellipse = new EllipseObject(14, 39, 100, 50, 0, 2, 2, 0x741B47, "solid", 0xD5A6BD, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("ellipse", -1, ellipse, 2));
    			circle = new EllipseObject(24, 24, 80, 80, 0, 1, 2, 0x741B47, "solid", 0xD5A6BD, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("circle", -1, circle, 2));

    			rect = new RectangleObject(14, 34, 100, 60, 0, 2, 10, 0xCC0000, "solid", 0xCC0000, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("rectangle", -1, rect, 2));
    			diamond = new DiamondObject(14, 14, 100, 100, 0, 2, 5, 0xCC0000, "solid", 0xCC0000, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("diamond", -1, diamond, 2));
    			ellipse = new EllipseObject(14, 39, 100, 50, 0, 2, 2, 0xCC0000, "solid", 0xCC0000, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("ellipse", -1, ellipse, 2));
    			circle = new EllipseObject(24, 24, 80, 80, 0, 1, 2, 0xCC0000, "solid", 0xCC0000, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("circle", -1, circle, 2));

    			rect = new RectangleObject(14, 34, 100, 60, 0, 2, 10, 0xE69138, "solid", 0xE69138, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("rectangle", -1, rect, 2));
    			diamond = new DiamondObject(14, 14, 100, 100, 0, 2, 5, 0xE69138, "solid", 0xE69138, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("diamond", -1, diamond, 2));
    			ellipse = new EllipseObject(14, 39, 100, 50, 0, 2, 2, 0xE69138, "solid", 0xE69138, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("ellipse", -1, ellipse, 2));
    			circle = new EllipseObject(24, 24, 80, 80, 0, 1, 2, 0xE69138, "solid", 0xE69138, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("circle", -1, circle, 2));

    			rect = new RectangleObject(14, 34, 100, 60, 0, 2, 10, 0xF1C232, "solid", 0xF1C232, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("rectangle", -1, rect, 2));
    			diamond = new DiamondObject(14, 14, 100, 100, 0, 2, 5, 0xF1C232, "solid", 0xF1C232, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("diamond", -1, diamond, 2));
    			ellipse = new EllipseObject(14, 39, 100, 50, 0, 2, 2, 0xF1C232, "solid", 0xF1C232, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("ellipse", -1, ellipse, 2));
    			circle = new EllipseObject(24, 24, 80, 80, 0, 1, 2, 0xF1C232, "solid", 0xF1C232, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("circle", -1, circle, 2));

    			rect = new RectangleObject(14, 34, 100, 60, 0, 2, 10, 0x6AA84F, "solid", 0x6AA84F, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("rectangle", -1, rect, 2));
    			diamond = new DiamondObject(14, 14, 100, 100, 0, 2, 5, 0x6AA84F, "solid", 0x6AA84F, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("diamond", -1, diamond, 2));
    			ellipse = new EllipseObject(14, 39, 100, 50, 0, 2, 2, 0x6AA84F, "solid", 0x6AA84F, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("ellipse", -1, ellipse, 2));
    			circle = new EllipseObject(24, 24, 80, 80, 0, 1, 2, 0x6AA84F, "solid", 0x6AA84F, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("circle", -1, circle, 2));

    			rect = new RectangleObject(14, 34, 100, 60, 0, 2, 10, 0x3D85C6, "solid", 0x3D85C6, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("rectangle", -1, rect, 2));
    			diamond = new DiamondObject(14, 14, 100, 100, 0, 2, 5, 0x3D85C6, "solid", 0x3D85C6, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("diamond", -1, diamond, 2));
    			ellipse = new EllipseObject(14, 39, 100, 50, 0, 2, 2, 0x3D85C6, "solid", 0x3D85C6, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("ellipse", -1, ellipse, 2));
    			circle = new EllipseObject(24, 24, 80, 80, 0, 1, 2, 0x3D85C6, "solid", 0x3D85C6, 0, Color.WHITE, "text", null);
    			addChild(new StencilGroup("circle", -1, circle, 2));

    		}
    	}
    	else if(name.equals("flowchart")) {
    		// Flowchart entries are built once per process into flowchartCache. A later empty
    		// flowchart group, such as one under a new root, takes that list object instead of
    		// building new shapes.
    		if(children==null || children.size()<=0) {
    			if(flowchartCache==null || flowchartCache.size()<=0) {
	    			BitmapObject bob = loadShape(R.drawable.stencil_back, "<back>");
	    			addChild(new StencilGroup("<back>", -1, bob, 2));
	    			// Most shapes are 100 by 60 at (14, 34). The 60-square ones sit at (34, 34)
	    			// and the 80 by 100 storage shape at (24, 14), each centred in the 128 tile.
	    			ProcessShape process = new ProcessShape(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("process", -1, process, 2));
	    			SubroutineShape subroutine = new SubroutineShape(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("subroutine", -1, subroutine, 2));
	    			RoundedRectShape roundedRect = new RoundedRectShape(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("alt.process", -1, roundedRect, 2));
	    			FlowDecision flowDecision = new FlowDecision(14, 14, 100, 100, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("decision", -1, flowDecision, 2));
	    			FlowPreparationWidget flowPreparationWidget = new FlowPreparationWidget(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("preparation", -1, flowPreparationWidget, 2));
	    			FlowDelay flowDelay = new FlowDelay(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("delay", -1, flowDelay, 2));
	    			FlowManualOperation flowManualOperation = new FlowManualOperation(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("manual", -1, flowManualOperation, 2));
	    			DataIoShape dataIoShape = new DataIoShape(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("data i/o", -1, dataIoShape, 2));
	    			TextShape textShape = new TextShape(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("document", -1, textShape, 2));
	    			FlowDisplay flowDisplay = new FlowDisplay(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("display", -1, flowDisplay, 2));
	    			FlowPredefinedProcess flowPredefinedProcess = new FlowPredefinedProcess(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("manual inp.", -1, flowPredefinedProcess, 2));
	    			CutCornerRectShape cutCornerRectShape = new CutCornerRectShape(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("card", -1, cutCornerRectShape, 2));
	    			FlowOffPageWidget flowOffPageWidget = new FlowOffPageWidget(34, 34, 60, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("off page", -1, flowOffPageWidget, 2));
	    			ConnectorShape connectorShape = new ConnectorShape(34, 34, 60, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("connector", -1, connectorShape, 2));
	    			TerminatorShape terminatorShape = new TerminatorShape(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("terminator", -1, terminatorShape, 2));
	    			DatabaseShape databaseShape = new DatabaseShape(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("database", -1, databaseShape, 2));
	    			FlowDirectAccess flowDirectAccess = new FlowDirectAccess(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("dir.access storage", -1, flowDirectAccess, 2));
	    			StoredDataShape storedDataShape = new StoredDataShape(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("stored data", -1, storedDataShape, 2));
	    			AccessShape accessShape = new AccessShape(34, 34, 60, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("seq. access data", -1, accessShape, 2));
	    			ProcessShape2 processShape2 = new ProcessShape2(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("tape", -1, processShape2, 2));
	    			StorageShape storageShape = new StorageShape(24, 14, 80, 100, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("int.storage", -1, storageShape, 2));
	    			ExtractShape extractShape = new ExtractShape(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("extract", -1, extractShape, 2));
	    			FlowMerge flowMerge = new FlowMerge(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("merge", -1, flowMerge, 2));
	    			DecisionShape decisionShape = new DecisionShape(34, 34, 60, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
	    			addChild(new StencilGroup("sort", -1, decisionShape, 2));
	    			CollateShape collateShape = new CollateShape(34, 34, 60, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
	    			addChild(new StencilGroup("collate", -1, collateShape, 2));
	    			ConnectorShape2 flowSum = new ConnectorShape2(34, 34, 60, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
	    			addChild(new StencilGroup("sum", -1, flowSum, 2));
	    			GridShapeWidget orShape = new GridShapeWidget(34, 34, 60, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, null, null);
	    			addChild(new StencilGroup("or", -1, orShape, 2));
	    			// Stores a reference, not a copy, so this group and the cache share one list.
	    			flowchartCache = children;
    			}
    			else
    				children = flowchartCache;
    		}
    	}
    	else if(name.equals("bpmn")) {
    		// BPMN entries follow the same build-once, cache-and-share pattern as the flowchart
    		// group, using bpmnCache.
    		if(children==null || children.size()<=0) {
    			if(bpmnCache==null || bpmnCache.size()<=0) {
	    			BitmapObject bob = loadShape(R.drawable.stencil_back, "<back>");
	    			addChild(new StencilGroup("<back>", -1, bob, 2));
	    			BpmnTaskObject task = new BpmnTaskObject(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("task", -1, task, 2));
	    			BpmnTaskObject userTask = new BpmnTaskObject(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			// Several task variants use the same class and differ only in the setTopSymbol
	    			// or setBottomSymbol argument applied after construction.
	    			userTask.setTopSymbol(1);
	    			addChild(new StencilGroup("user task", -1, userTask, 2));
	    			BpmnTaskObject serviceTask = new BpmnTaskObject(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			serviceTask.setTopSymbol(7);
	    			addChild(new StencilGroup("service task", -1, serviceTask, 2));
	    			BpmnTaskObject receiveTask = new BpmnTaskObject(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			receiveTask.setTopSymbol(3);
	    			addChild(new StencilGroup("receive task", -1, receiveTask, 2));
	    			BpmnTaskObject subprocess = new BpmnTaskObject(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			subprocess.setBottomSymbol(13, true);
	    			addChild(new StencilGroup("subprocess", -1, subprocess, 2));
	    			TransactionObject transaction = new TransactionObject(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("transaction", -1, transaction, 2));
	    			SubprocessObject eventSubprocess = new SubprocessObject(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("event subproc.", -1, eventSubprocess, 2));
	    			CallActivity callActivity = new CallActivity(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("call activity", -1, callActivity, 2));
	    			DiagramShape groupTask = new DiagramShape(14, 34, 100, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("group", -1, groupTask, 2));
	    			// Events differ only in the last integer argument, and some are further
	    			// changed by setActivityType below. All are 40 by 40 at x 44, centred
	    			// horizontally.
	    			BpmnEventObject eventStart = new BpmnEventObject(44, 34, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 0, null);
	    			addChild(new StencilGroup("start standard", -1, eventStart, 2));
	    			BpmnEventObject eventStartInt = new BpmnEventObject(44, 34, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 1, null);
	    			addChild(new StencilGroup("start int.", -1, eventStartInt, 2));
	    			BpmnEventObject eventStartNonInt = new BpmnEventObject(44, 34, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 2, null);
	    			addChild(new StencilGroup("start non int.", -1, eventStartNonInt, 2));
	    			BpmnEventObject eventCatch = new BpmnEventObject(44, 34, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 3, null);
	    			addChild(new StencilGroup("intermed. catch.", -1, eventCatch, 2));
	    			BpmnEventObject eventCatchInt = new BpmnEventObject(44, 34, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 4, null);
	    			addChild(new StencilGroup("intermed. int.", -1, eventCatchInt, 2));
	    			BpmnEventObject eventCatchNonInt = new BpmnEventObject(44, 34, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 5, null);
	    			addChild(new StencilGroup("intermed. non int.", -1, eventCatchNonInt, 2));
	    			BpmnEventObject eventEndStandard = new BpmnEventObject(44, 34, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 7, null);
	    			addChild(new StencilGroup("end standard", -1, eventEndStandard, 2));
	    			BpmnEventObject eventEndThrow = new BpmnEventObject(44, 34, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 6, null);
	    			addChild(new StencilGroup("end throw.", -1, eventEndThrow, 2));
	    			
	    			BpmnEventObject eventStartMessage = new BpmnEventObject(44, 34, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 0, null);
	    			// The group keeps a reference to the shape, so calling setActivityType after
	    			// wrapping it still changes the stencil that is stored and drawn.
	    			StencilGroup sgStartMessage = new StencilGroup("start message", -1, eventStartMessage, 2);
	    			eventStartMessage.setActivityType(27);
	    			addChild(sgStartMessage);
	    			
	    			BpmnEventObject eventStartTimer = new BpmnEventObject(44, 34, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 0, null);
	    			StencilGroup sgStartTimer = new StencilGroup("start timer", -1, eventStartTimer, 2);
	    			eventStartTimer.setActivityType(36);
	    			addChild(sgStartTimer);

	    			BpmnEventObject eventStartError = new BpmnEventObject(44, 34, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 0, null);
	    			StencilGroup sgStartError = new StencilGroup("start error", -1, eventStartError, 2);
	    			eventStartError.setActivityType(21);
	    			addChild(sgStartError);

	    			BpmnEventObject eventEnd = new BpmnEventObject(44, 34, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 7, null);
	    			StencilGroup sgEnd = new StencilGroup("end", -1, eventEnd, 2);
	    			eventEnd.setActivityType(35);
	    			addChild(sgEnd);

	    			BpmnEventObject eventEndMessage = new BpmnEventObject(44, 34, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 7, null);
	    			StencilGroup sgEndMessage = new StencilGroup("end message", -1, eventEndMessage, 2);
	    			eventEndMessage.setActivityType(28);
	    			addChild(sgEndMessage);

	    			BpmnEventObject eventEndError = new BpmnEventObject(44, 34, 40, 40, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 7, null);
	    			StencilGroup sgEndError = new StencilGroup("end error", -1, eventEndError, 2);
	    			eventEndError.setActivityType(22);
	    			addChild(sgEndError);

	    			// All gateways start from identical arguments; setBpmnActivityType is what
	    			// makes the variants differ.
	    			BpmnGateway gateway = new BpmnGateway(34, 34, 60, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 6, null);
	    			addChild(new StencilGroup("gateway", -1, gateway, 2));
	    			BpmnGateway gatewayComplex = new BpmnGateway(34, 34, 60, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 6, null);
	    			gatewayComplex.setBpmnActivityType(42);
	    			addChild(new StencilGroup("complex", -1, gatewayComplex, 2));
	    			BpmnGateway gatewayExclusive = new BpmnGateway(34, 34, 60, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 6, null);
	    			gatewayExclusive.setBpmnActivityType(38);
	    			addChild(new StencilGroup("exclusive", -1, gatewayExclusive, 2));
	    			BpmnGateway gatewayInclusive = new BpmnGateway(34, 34, 60, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 6, null);
	    			gatewayInclusive.setBpmnActivityType(41);
	    			addChild(new StencilGroup("inclusive", -1, gatewayInclusive, 2));
	    			BpmnGateway gatewayParallel = new BpmnGateway(34, 34, 60, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 6, null);
	    			gatewayParallel.setBpmnActivityType(40);
	    			addChild(new StencilGroup("parallel", -1, gatewayParallel, 2));
	    			BpmnGateway gatewayEventBased = new BpmnGateway(34, 34, 60, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 6, null);
	    			gatewayEventBased.setBpmnActivityType(39);
	    			addChild(new StencilGroup("event based", -1, gatewayEventBased, 2));
	    			BpmnGateway gatewayExclusiveEventBased = new BpmnGateway(34, 34, 60, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 6, null);
	    			gatewayExclusiveEventBased.setBpmnActivityType(43);
	    			addChild(new StencilGroup("excl. ev. based", -1, gatewayExclusiveEventBased, 2));
	    			BpmnGateway gatewayParallelEvent = new BpmnGateway(34, 34, 60, 60, 0, 2, 5, Color.BLACK, "solid", Color.WHITE, 0, 6, null);
	    			gatewayParallelEvent.setBpmnActivityType(44);
	    			addChild(new StencilGroup("parall. event", -1, gatewayParallelEvent, 2));
	    			
	    			// Pools and lanes all use a 60 by 100 box at (34, 34).
	    			RoundRectObject pool = new RoundRectObject(34, 34, 60, 100, 0, 2, 0, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("pool", -1, pool, 2));
	    			
	    			HorizontalPoolObject pool2 = new HorizontalPoolObject(34, 34, 60, 100, 0, 2, 0, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			addChild(new StencilGroup("hor. pool", -1, pool2, 2));

	    			RectangleShape lane = new RectangleShape(34, 34, 60, 100, 0, 2, 0, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			// Each lane sets top text alignment and then calls its own paint refresh
	    			// before being added to the group.
	    			lane.setVerticalAlignName("top");
	    			lane.rebuildPaints();
	    			addChild(new StencilGroup("lane", -1, lane, 2));

	    			HorizontalLaneObject lane2 = new HorizontalLaneObject(34, 34, 60, 100, 0, 2, 0, Color.BLACK, "solid", Color.WHITE, 0, Color.BLACK, "text", null);
	    			lane2.setTextAlignVertical("top");
	    			lane2.updatePaints();
	    			addChild(new StencilGroup("lane hor.", -1, lane2, 2));
	    			
	    			DataObjectShape dataObject = new DataObjectShape(46, 36, 35, 55, 0, 2, 0, Color.BLACK, "solid", Color.WHITE, 0, 0, null);
	    			addChild(new StencilGroup("data obj.", -1, dataObject, 2));
	    			DataObjectShape dataObjectInput = new DataObjectShape(46, 36, 35, 55, 0, 2, 0, Color.BLACK, "solid", Color.WHITE, 0, 1, null);
	    			addChild(new StencilGroup("input data obj.", -1, dataObjectInput, 2));
	    			DataObjectShape dataObjectOutput = new DataObjectShape(46, 36, 35, 55, 0, 2, 0, Color.BLACK, "solid", Color.WHITE, 0, 2, null);
	    			addChild(new StencilGroup("output data obj.", -1, dataObjectOutput, 2));
	    			DataObjectShape dataObjectCollection = new DataObjectShape(46, 36, 35, 55, 0, 2, 0, Color.BLACK, "solid", Color.WHITE, 0, 3, null);
	    			addChild(new StencilGroup("collection data obj.", -1, dataObjectCollection, 2));
	    			DataStoreArtifact dataStoreArtifact = new DataStoreArtifact(34, 36, 60, 55, 0, 2, 0, Color.BLACK, "solid", Color.WHITE, 0, null);
	    			addChild(new StencilGroup("data storage.", -1, dataStoreArtifact, 2));

	    			BpmnReplyMessage replyMessage = new BpmnReplyMessage(46, 52, 35, 24, 0, 2, 0, Color.BLACK, "solid", Color.WHITE, 0, null);
	    			addChild(new StencilGroup("reply message", -1, replyMessage, 2));

	    			RequestMessageArtifact requestMessage = new RequestMessageArtifact(46, 52, 35, 24, 0, 2, 0, Color.BLACK, "solid", Color.WHITE, 0, null);
	    			addChild(new StencilGroup("request message", -1, requestMessage, 2));

	    			
	    			// This is the only FreeText2 entry, and renderThumbnails has a branch that
	    			// centres it like FreeText.
	    			FreeText2 comment = new FreeText2(0, 0, 0, 0, 0, Color.BLACK, "comment\r\ntext", null);
	    			comment.setHorizontalAlign("right");
	    			addChild(new StencilGroup("comment", -1, comment, 2));
	    			
	    			// From here on, bpmnCache and children name the same list.
	    			bpmnCache = children;
    			}
    			else
    				children = bpmnCache;
    		}
    	}
    	else if(name.equals("arrows")) {
    		// These groups are filled by the static helpers, which check for existing children
    		// themselves.
    		populateArrows(this);
    	}
    	else if(name.equals("computers")) {
    		populateComputers(this);
    	}
    	else if(name.equals("text")) {
    		populateText(this);
    	}
    	else if(name.equals("people")) {
    		populatePeople(this);
    	}
		// Reached by every branch except the two custom folder ones, whatever the group's
		// contents.
		return true;
	}
	
	/**
	 * Set only by expand on the group named "custom images". release does nothing unless it is
	 * true.
	 */
	private boolean isGallery = false;
	/**
	 * Recycles the bitmap of every child and empties the list, so the next expand rescans the
	 * folder from disk. The cast to BitmapObject holds because loadCustomFolder adds only
	 * BitmapObject shapes, including the back entry and folder icons.
	 */
	public final void release()
	{
		if(isGallery) {
			Log.d("release", "gallery");
			// The count is read once before the loop; the list is not changed until clear runs
			// after it.
			int count = children.size();
			for(int i=0; i<count; ++i) {
				BitmapObject object = (BitmapObject) ((StencilGroup)children.get(i)).shape;
				object.recycle();
			}
			// Clearing makes children empty, so loadCustomFolder's early return does not fire and
			// the folder is scanned again on the next expand.
			children.clear();
		}
	}
}
