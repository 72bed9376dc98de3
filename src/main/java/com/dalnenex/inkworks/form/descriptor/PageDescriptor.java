/*
 * Builds one form page from its XML node, filling the inherited element lists with the page's
 * labels, images, shapes, fields, radio groups and dynamic panels. The constructor reads page
 * attributes first. Conditional, output-only and template pages return early. It then walks down
 * two nested SVG elements to the "Main" group and sends every element child through
 * processElement, which recurses into groups and panels. A single zOrderCounter numbers elements
 * in the order the document is walked, and that numbering includes elements inside panels. After
 * parsing, each top-level panel is checked for vertical overlap with page fields, radio buttons or
 * other panels. The page counts as valid only if every text label parsed.
 */
package com.dalnenex.inkworks.form.descriptor;

import android.graphics.Rect;
import android.util.Log;

import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.form.descriptor.field.DrawingFieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.DropdownDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.ISOFieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.NotesDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.RadioButtonDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.SpecialISODescriptor;
import com.dalnenex.inkworks.form.descriptor.field.TabletImageDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.TickBoxDescriptor;
import com.dalnenex.inkworks.form.descriptor.shape.CircleDescriptor;
import com.dalnenex.inkworks.form.descriptor.shape.LineDescriptor;
import com.dalnenex.inkworks.form.descriptor.shape.RectangleDescriptor;
import com.dalnenex.inkworks.form.descriptor.shape.RoundedRectangleDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PageDescriptor extends ElementContainer {

	/**
	 * Incremented after each element descriptor is created. Its value is the draw order passed to
	 * every descriptor on the page, including those nested in panels and headers.
	 */
	private int zOrderCounter = 0;
	private int mPageNumber;
	private long mPageWidth;
	private long mPageHeight;
	private float mMultiplier;
	/**
	 * Stays false on every early return, so output-only, template, broken and first-page-only
	 * conditional pages all report isPageOk() false.
	 */
	private boolean mPageOk = false;
	/**
	 * AND-ed with each text label's isLabelOk() in processElement, for labels at any nesting
	 * depth. It becomes mPageOk only when the constructor runs to the end.
	 */
	private boolean mElementsOk = true;
	private boolean mOutputOnly = false;
	private static String PAGE_TYPE = "fdtpagetype";
	private static String PAGE_COND_FIELDS = "fdtpageconditionalfields";
	private static String PAGE_USE = "fdtpageuse";
	private static String PAGE_TEMPLATE = "fdttemplate";

	public PageDescriptor(Node node, int pageNumber, long formId, boolean firstPageOnly) throws NullPointerException{

		// The multiplier must be read before parsing, because getRect and the size getters scale
		// by it.
		mMultiplier = InkworksService.getInstance().getMultiplier();
		mPageNumber = pageNumber;
		NamedNodeMap attributes = node.getAttributes();

		if (attributes != null){

			Node type = attributes.getNamedItem(PAGE_TYPE);
			if(type != null){
				if (type.getNodeValue().toLowerCase().equals("conditional")){

					//page is conditional, set it initially invisible

					this.setInitiallyVisible(false);

					Node conditionalFields = attributes.getNamedItem(PAGE_COND_FIELDS);

					if(conditionalFields !=null){

						// When only the first page is wanted, a conditional page gets one
						// empty-key trigger in both maps and stops here without parsing its
						// elements.
						if(firstPageOnly){
							mTriggers.put("",false);
							mTriggersNegated.put("",false);
							return;
						}else {
							setElementTriggers(conditionalFields.getNodeValue(), this);
						}
					}
				}
			}

			Node usage = attributes.getNamedItem(PAGE_USE);
			if (usage != null) {
				if (usage.getNodeValue().toLowerCase().equals("display")) {
					Log.d(this.getClass().getName(), "display page");
				}
			}
			// Output-only and template pages keep no elements; the caller can only tell them apart
			// through isOutputOnly().
			if (usage != null && usage.getNodeValue().toLowerCase().equals("output")) {
				mOutputOnly = true;
				return;
			}
			Node template = attributes.getNamedItem(PAGE_TEMPLATE);
			if (template != null && template.getNodeValue().toLowerCase().equals("true")) {
				mOutputOnly = true;
				return;
			}
		}

		NodeList childNodes = node.getChildNodes();

		//first node of a page will be svg so ignore text nodes
		int firstnode = 0;
		Node firstSvgNode = null;
		// Text nodes such as whitespace are skipped, so the first element child is taken whatever
		// its position.
		for (int i=firstnode; i < childNodes.getLength();i++){
			Node n = childNodes.item(i); 
			if (n.getNodeType() == Node.ELEMENT_NODE){
				firstSvgNode = n;
				break;
			}
		}

		if(firstSvgNode == null){
			Log.w(PageDescriptor.class.getName(), "PageDescriptor - firstSvgNode == null");
			mPageOk = false;
			return;
		}

		//the second svg node is the first element child of the first one, ignore text nodes
		int secondnode = 0;
		Node secondSvgNode = null;
		childNodes = firstSvgNode.getChildNodes();

		for (int i=secondnode; i < childNodes.getLength();i++){
			Node n = childNodes.item(i); 
			if (n.getNodeType() == Node.ELEMENT_NODE){
				secondSvgNode = n;
				break;
			}
		}
		if(secondSvgNode == null){
			Log.w(PageDescriptor.class.getName(), "PageDescriptor - secondSvgNode == null");
			mPageOk = false;
			return;
		}

		attributes = secondSvgNode.getAttributes();

		Node boxSize = attributes.getNamedItem("viewBox");
		// SVG viewBox is "min-x min-y width height", so indexes 2 and 3 are width and height. Both
		// must be whole numbers, or parseLong throws NumberFormatException.
		String[] size = boxSize.getNodeValue().split(" ");
		mPageWidth = Long.parseLong(size[2]);
		mPageHeight = Long.parseLong(size[3]);
		childNodes = secondSvgNode.getChildNodes();

		Node gNode = null;

		//Has to be Main page label

		for (int i=0; i < childNodes.getLength();i++){

			Node n = childNodes.item(i); 
			if (n.getNodeType() == Node.ELEMENT_NODE && 
					n.getNodeName().equals("g")&& (n.getAttributes().getNamedItem("class") == null || !n.getAttributes().getNamedItem("class").getNodeValue().equals("rubberBandBox"))){
				// The first element "g" whose class is not rubberBandBox and whose id contains
				// "Main" is taken. If no group matches, the constructor returns with mPageOk still
				// false.
				if(n.getAttributes().getNamedItem("id").getNodeValue().contains("Main")){
					gNode = n;
					break;
				}
			}
		}

		if (gNode == null){
			return;
		}

		NodeList mainChildren = gNode.getChildNodes();

		for (int i=0; i < mainChildren.getLength(); i++){
			Node n = mainChildren.item(i);

			if (n.getNodeType() == Node.ELEMENT_NODE){
				processElement(n, this, formId);
			}
		}


		// Overlap checks only look at fields and radio buttons added directly to the page, because
		// processElement puts panel children into the panel's own lists. Example: a panel with top
		// 100 and bottom 200 and a field at y 80 with height 30 fails the first test (80 < 100).
		// It passes the second test (80+30 > 100 and 80 <= 200), so the panel will not move fields
		// below it.
		for (DynamicPanel panel: mDynamicPanelList){

			boolean fieldOnPanel = false;

			Rect rect = panel.getRectArea();

			for(FieldDescriptor field:mFieldDescriptorList){

				if(field.getY() <= rect.bottom && field.getY() >= rect.top){
					fieldOnPanel = true;
					panel.setShouldMoveFieldsBelow(false);
					break;
				}else if(field.getY() + field.getHeight() > rect.top && field.getY() <= rect.bottom){
					fieldOnPanel = true;
					panel.setShouldMoveFieldsBelow(false);
					break;
				}
			}
			if(!fieldOnPanel){
				for(String radioGroupName : mRadioButtonGroupHashmap.keySet()){
					for(RadioButtonDescriptor rb: mRadioButtonGroupHashmap.get(radioGroupName)){
						if(rb.getY() <= rect.bottom && rb.getY() >= rect.top){
							fieldOnPanel = true;
							panel.setShouldMoveFieldsBelow(false);
							break;
						}else if(rb.getY() + rb.getHeight() > rect.top && rb.getY() <= rect.bottom){
							fieldOnPanel = true;
							panel.setShouldMoveFieldsBelow(false);
							break;
						}
					}
					if(fieldOnPanel){
						break;
					}
				}
				// With no field or radio button overlapping, a panel still keeps fields in place
				// if another panel's vertical span overlaps its own. Panels entirely below its
				// bottom are skipped.
				if(!fieldOnPanel){
					for(DynamicPanel panel1: mDynamicPanelList){

						if(panel1.equals(panel)){
							continue;
						}

						Rect rect1= panel1.getRectArea();

						if(rect1.top > rect.bottom){
							continue;
						}else if (rect1.top >= rect.top){
							panel.setShouldMoveFieldsBelow(false);
							break;
						}else if (rect1.bottom > rect.top){
							panel.setShouldMoveFieldsBelow(false);
							break;
						}
					}
				}
			}
		}
		// Reached only after a full parse, so any early return leaves the page invalid.
		mPageOk = mElementsOk;
	}

	/**
	 * Uses the raw viewBox height, not the multiplied one. Example: page 3 with height 1000 starts
	 * at 2000.
	 */
	public long getPageTop(){
		return (mPageNumber - 1)*(mPageHeight);
	}

	public boolean isPageOk(){
		return mPageOk;
	}

	public int getPageNumber(){
		return mPageNumber;
	}

	public long getPageWidth() {
		// Scaled and truncated. Example: width 800 with multiplier 1.5 gives 1200.
		return (long)(mPageWidth  * mMultiplier);
	}

	public long getPageHeight() {
		return (long)(mPageHeight * mMultiplier);
	}

	public boolean isOutputOnly() { return mOutputOnly; }

	private void processElement(Node node, ElementContainer parent, long formId){
		processElement(node, parent, formId, false);
	}

	/**
	 * Adds each element to the given parent container, which is either this page or a
	 * DynamicPanel. When isHeaderElement is true, only "rect" nodes change meaning and become
	 * rounded rectangles; other tags are handled as usual.
	 */
	private void processElement(Node node, ElementContainer parent, long formId, boolean isHeaderElement) throws NullPointerException{

		if(isHeaderElement && node.getNodeName().equals("rect")){

			parent.mShapeDescriptorList.add(new RoundedRectangleDescriptor(node,zOrderCounter));
			zOrderCounter++;

		}else if (node.getNodeName().equals("image")){

			ImageDescriptor lDescriptor = new ImageDescriptor(node, zOrderCounter);
			parent.mImageDescriptorList.add(lDescriptor);
			zOrderCounter++;

		}else if (node.getNodeName().equals("line")){

			parent.mShapeDescriptorList.add(new LineDescriptor(node,zOrderCounter));
			zOrderCounter++;

		}else if(node.getNodeName().equals("text")){

			TextLabelDescriptor textDescriptor = new TextLabelDescriptor(node,zOrderCounter);
			mElementsOk &= textDescriptor.isLabelOk();
			parent.mTextLabelDescriptorList.add(textDescriptor);
			zOrderCounter++;

		}else {

			// Anything that is not image, line or text, or a header rect, must have attributes.
			// Otherwise the method throws, and the exception propagates out of the constructor.
			NamedNodeMap gAtts = node.getAttributes();

			Node fdttypeNode = null;

			if(gAtts == null){
				Log.e(PageDescriptor.class.getName(), "processElement - gAtts == null, the data file for this form is broken");
				throw new NullPointerException("PageDescriptor, processElement - element.getAttributes() == null");
			}else{
				try{
					fdttypeNode = gAtts.getNamedItem("fdtType");
				} catch (NullPointerException ne){
					Log.e(PageDescriptor.class.getName(), "processElement - NullPointerException retrieving FDT_TYPE, the data file for this form is broken");
					throw ne;
				}
			}

			boolean isHeader = false;

			if(fdttypeNode != null && fdttypeNode.getNodeValue().equals("header")){
				isHeader = true;
			}

			// Header groups skip this branch and go to the group handling below, so their children
			// are parsed with isHeader set.
			if(fdttypeNode != null 
					&& !isHeader){

				if(fdttypeNode.getNodeValue().equals("iso")){

					// This descriptor is built first to read its lexicon id. For the listed ids it
					// is discarded and a SpecialISODescriptor is built from the same node with the
					// same z-order.
					ISOFieldDescriptor fieldDescriptor = new ISOFieldDescriptor(node,zOrderCounter);

					switch (fieldDescriptor.getFdtLexiconId()) {
					case 13:
					case 14:
					case 20:
					case 21:
					case 22:
					case 23:
						SpecialISODescriptor specialISODescriptor = new SpecialISODescriptor(node, zOrderCounter);
						parent.mFieldDescriptorList.add(specialISODescriptor);
						break;

					case 15:
						SpecialISODescriptor specialISODescriptor2 = new SpecialISODescriptor(node, zOrderCounter);
						parent.mFieldDescriptorList.add(specialISODescriptor2);
						break;

					default:
						parent.mFieldDescriptorList.add(fieldDescriptor);
						break;
					}



				}else if (fdttypeNode.getNodeValue().equals("tickBox")){

					parent.mFieldDescriptorList.add(new TickBoxDescriptor(node,zOrderCounter));

				}else if (fdttypeNode.getNodeValue().equals("radioList")){

					RadioButtonDescriptor rbDescriptor = new RadioButtonDescriptor(node,zOrderCounter);

					// Radio buttons are grouped by group name in the parent's map. Each list keeps
					// the buttons in document order.
					if(parent.mRadioButtonGroupHashmap.keySet().contains(rbDescriptor.getGroupName())){
						parent.mRadioButtonGroupHashmap.get(rbDescriptor.getGroupName()).add(rbDescriptor);
					}else{
						List<RadioButtonDescriptor> radioButtonList = new ArrayList<RadioButtonDescriptor>();
						radioButtonList.add(rbDescriptor);
						parent.mRadioButtonGroupHashmap.put(rbDescriptor.getGroupName(), radioButtonList);
					}

				}else if (fdttypeNode.getNodeValue().equals("cursiveNotes") 
						|| fdttypeNode.getNodeValue().equals("cursiveStandard")){
					parent.mFieldDescriptorList.add(new NotesDescriptor(node,zOrderCounter));

				}else if (fdttypeNode.getNodeValue().equals("cursiveSignature")
						|| fdttypeNode.getNodeValue().equals("cursiveSketchBox")){
					parent.mFieldDescriptorList.add(new DrawingFieldDescriptor(node,zOrderCounter));

				}else if (fdttypeNode.getNodeValue().equals("dropdown")){

					DropdownDescriptor dropdown = new DropdownDescriptor(node,zOrderCounter);
					// The dropdown's lexicon is loaded for this form before it joins the field
					// list.
					dropdown.loadLexicon(InkworksService.getInstance().getMainInstance(), formId);
					parent.mFieldDescriptorList.add(dropdown);

				}else if (fdttypeNode.getNodeValue().equals(ShapeDescriptor.RECTANGLE)){

					// A rectangle whose fdtSignatureOptions is exactly "Tablet Image" becomes a
					// field; otherwise it is a plain shape.
					boolean isTablet = false;
					try{
						Node tabletNode = gAtts.getNamedItem("fdtSignatureOptions");
						if (tabletNode  != null){
							isTablet = tabletNode.getNodeValue().equals("Tablet Image");
						}
					}catch(NullPointerException ne){
						Log.w(PageDescriptor.class.getName(), "processElement - NullPointerException retrieving FDT_TYPE, the data file for this form is broken");
					}


					if(isTablet){
						parent.mFieldDescriptorList.add(new TabletImageDescriptor(node, zOrderCounter, false));
					}else {
						parent.mShapeDescriptorList.add(new RectangleDescriptor(node,zOrderCounter));
					}
				}else if (fdttypeNode.getNodeValue().equals(ShapeDescriptor.ROUNDED_RECTANGLE)){

					boolean isTablet = false;
					try{
						Node tabletNode = gAtts.getNamedItem("fdtSignatureOptions");
						if (tabletNode  != null){
							isTablet = tabletNode.getNodeValue().equals("Tablet Image");
						}
					}catch(NullPointerException ne){
						Log.w(PageDescriptor.class.getName(), "processElement - NullPointerException retrieving FDT_TYPE, the data file for this form is broken");
					}

					if(isTablet){
						parent.mFieldDescriptorList.add(new TabletImageDescriptor(node,zOrderCounter,false));
					}else{
						parent.mShapeDescriptorList.add(new RoundedRectangleDescriptor(node,zOrderCounter));
					}
				}else if (fdttypeNode.getNodeValue().equals(ShapeDescriptor.CIRCLE)){
					parent.mShapeDescriptorList.add(new CircleDescriptor(node,zOrderCounter));
				}else if (fdttypeNode.getNodeValue().equals("panelPanel")){

					Log.d(PageDescriptor.class.getName(), "processElement - panelPanel");
					// Returns before the z-order increment, so panelPanel nodes use no z-order
					// number and their children are not parsed.
					return;
				}

				// Runs once for every fdtType branch that does not return, including values that
				// match no branch.
				zOrderCounter++;

			}else{

				Node panelContainerNode = gAtts.getNamedItem("panelContainer");

				if(panelContainerNode != null && panelContainerNode.getNodeValue().toLowerCase().equals("true")){

					//we have a panel, the first child node should be a rect and the next node should be the start of the white box
					//any text nodes after the first node will be extras put on the page when in design mode that have to be ignored

					Node rectNode = null;

					// The panel's first child is expected to be its outline rect; if item 0 is a
					// text node, item 1 is used instead.
					rectNode = node.getChildNodes().item(0);

					if (rectNode == null ){
						return;
					}

					if(rectNode.getNodeType() != Node.ELEMENT_NODE){
						rectNode = node.getChildNodes().item(1);
					}

					if (!rectNode.getNodeName().equals("rect")){
						Log.w(RectangleDescriptor.class.getName(), "DynamicPanel - first child not rect");
						return;
					}

					DynamicPanel dynamicPanel = new DynamicPanel();

					// A panel nested in another panel never moves fields below it. After its
					// children are parsed it is also forced to be non-repeating.
					if(parent.getClass().equals(DynamicPanel.class)){
						dynamicPanel.setShouldMoveFieldsBelow(false);
					}
					Node idNode = gAtts.getNamedItem("id");
					if(idNode != null){
						dynamicPanel.setFieldId(idNode.getNodeValue());
					}

					NamedNodeMap atts = rectNode.getAttributes();
					boolean repeatingPanel;
					Node panelTypeNode = atts.getNamedItem("fdtpaneltype");
					Node repeatingNode = atts.getNamedItem("fdtrepeating");


					if(panelTypeNode == null || !panelTypeNode.getNodeValue().toLowerCase().equals("conditional")){
						dynamicPanel.setInitiallyVisible(true);
					}else{
						dynamicPanel.setInitiallyVisible(false);
					}

					Node conditionalFieldsNode = atts.getNamedItem("fdtconditionalfields");

					if(conditionalFieldsNode !=null){
						setElementTriggers(conditionalFieldsNode.getNodeValue(), dynamicPanel);
					}

					repeatingPanel = (repeatingNode != null && repeatingNode.getNodeValue().toLowerCase().equals("true"));

					dynamicPanel.setRepeatingPanel(repeatingPanel);

					// A repeating panel is shown at first even when its type is conditional.
					if(repeatingPanel){
						dynamicPanel.setInitiallyVisible(true);
					}

					Rect rectArea = getRect(rectNode);

					if (rectArea == null){
						Log.w(RectangleDescriptor.class.getName(), "DynamicPanel - rect missing position or size");
						return;
					}

					List<Node> ignoreNodes = new ArrayList<Node>();

					dynamicPanel.setRectArea(rectArea);
					// The outline rect becomes the panel's first shape and takes the next z-order
					// before any of the panel's children.
					dynamicPanel.mShapeDescriptorList.add(new RectangleDescriptor(rectNode,zOrderCounter));
					zOrderCounter++;


					NodeList childNodes = node.getChildNodes();

					// Starts at 1 to skip the child at index 0. Children go into the panel, so
					// panels can nest.
					for (int i=1; i < childNodes.getLength();i++){
						Node n = childNodes.item(i); 
						if (n.getNodeType() == Node.ELEMENT_NODE){
							processElement(n, dynamicPanel, formId);
						}
					}

					if(parent.getClass().equals(DynamicPanel.class)){
						dynamicPanel.setRepeatingPanel(false);
					}

					parent.mDynamicPanelList.add(dynamicPanel);

				}else{

					// A plain group has no descriptor of its own. Its children are added to the
					// same parent, and the group's header flag is passed down.
					NodeList childNodes = node.getChildNodes();

					for (int i=0; i < childNodes.getLength();i++){
						Node n = childNodes.item(i); 
						if (n.getNodeType() == Node.ELEMENT_NODE){
							processElement(n, parent, formId,isHeader);
						}
					}
				}
			}
		}
	}

	/**
	 * Rewrites the condition text into tokens: " and " and ";" become "&", " or " and "," become
	 * "|", and spaces are removed. Example: "a and b; c" becomes "a&b&c", which splits into keys
	 * a, b, c with mAndTriggers true. If any "|" is present, the string is split on "|" alone and
	 * the mode is OR, so "a or b and c" gives keys "a" and "b&c". An empty result leaves both maps
	 * empty and mAndTriggers unchanged.
	 */
	private void setElementTriggers(String conditionalFieldsString, ElementContainer parent) {
		String optionFieldsCorrectedString = conditionalFieldsString
				.replace(" and ", "&")
				.replace(" or ", "|")
				.replace(";", "&")
				.replace(",", "|")
				.replace(" ", "");

		HashMap<String, Boolean> triggers= new HashMap<String, Boolean>();

		if(!optionFieldsCorrectedString.equals("")){

			if(optionFieldsCorrectedString.contains("|") || optionFieldsCorrectedString.contains("&")){

				String[] trigerIds;

				if(optionFieldsCorrectedString.contains("|")){
					trigerIds = optionFieldsCorrectedString.split("\\|");
					parent.mAndTriggers = false;
				}else {
					trigerIds = optionFieldsCorrectedString.split("&");
					parent.mAndTriggers = true;
				}

				for(String s:trigerIds){
					triggers.put(s, false);
				}

			}else{
				triggers.put(optionFieldsCorrectedString, false);
			}

		}

		parent.mTriggers = triggers;
		// The negated map is a separate HashMap with the same keys, so later updates to one map do
		// not change the other.
		parent.mTriggersNegated = new HashMap<String, Boolean>(triggers);
	}

	public Rect getRect(Node rectNode){

		Rect rectArea = new Rect();
		NamedNodeMap atts = rectNode.getAttributes();

		Node xNode = atts.getNamedItem("x");
		Node yNode = atts.getNamedItem("y");
		Node widthNode = atts.getNamedItem("width");
		Node heightNode = atts.getNamedItem("height");

		if(yNode == null || xNode == null || widthNode == null || heightNode == null){
			return null;
		}

		// Each value is floored before scaling, and bottom and right are built from the scaled top
		// and left. Example: multiplier 1.5, y 10.7 and height 20.2 give top 15 and bottom 45.
		int top = (int)(mMultiplier * Math.floor(Float.parseFloat(yNode.getNodeValue())));
		int left = (int)(mMultiplier * Math.floor(Float.parseFloat(xNode.getNodeValue())));
		int bottom = (int)(top + mMultiplier * Math.floor(Float.parseFloat(heightNode.getNodeValue())));
		int right = (int)(left + mMultiplier * Math.floor(Float.parseFloat(widthNode.getNodeValue())));
		rectArea.top = top;
		rectArea.bottom = bottom;
		rectArea.left = left;
		rectArea.right = right;

		return rectArea;
	}

	/**
	 * Returns only dropdowns added directly to this page. Dropdowns inside dynamic panels sit in
	 * the panels' lists and are not included.
	 */
	public List<DropdownDescriptor> getDropdownDescriptors() {
		List<DropdownDescriptor> dropdownDescriptorList = new ArrayList<DropdownDescriptor>();
		for (FieldDescriptor lFieldDescriptor : mFieldDescriptorList) {
			if (lFieldDescriptor instanceof DropdownDescriptor) {
				dropdownDescriptorList.add((DropdownDescriptor)lFieldDescriptor);
			}
		}
		return dropdownDescriptorList;
	}
}
