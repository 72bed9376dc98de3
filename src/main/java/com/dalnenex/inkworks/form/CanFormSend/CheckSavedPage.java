/*
 * Validates one saved form page before it is sent, by walking its proc XML (field values) and
 * strokes XML (drawn ink) and producing a status string: "empty", "saved" or an error text.
 * checkSavedPage runs the value pass first, then the strokes pass, then the per-panel group and
 * visibility checks, and returns at the first error. Statuses are combined through updateStatus,
 * where a mandatory-field error outranks invalid data, which outranks "saved", which outranks
 * "empty". Matched fields fire conditional-field triggers on every page as they are read. Results
 * for fields inside dynamic panels are recorded on the shared DynamicPanelMandatory objects and
 * read back at the end, and values carrying a dynamic marker are replaced by entries from the
 * dynamic-field map.
 */
package com.dalnenex.inkworks.form.CanFormSend;

import android.util.Log;

import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.table.DynamicField;
import com.dalnenex.inkworks.form.FormRenderer;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.PageDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.DropdownDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.RadioButtonDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.TickBoxDescriptor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckSavedPage {
	// This class runs through the saved proc page looking at each field.
	// If it has a value triggers the conditional fields it controls
	// If it doesn't check the field to see if mandatory
	// Returns status of the check - if returns "Form not sent - please complete
	// mandatory fields highlighted in red\nFor Field: " + descriptor.getFieldName()
	// then the page has a missing mandatory field

	private PageVisibility[] mPageVisibilities;
	/**
	 * Dynamic values keyed by field id. A value or ticked flag carrying a dynamic marker is looked
	 * up here, and "DYNAMICPANEL" and "DYNAMICSTROKES" ids are looked up after their prefix (14
	 * and 16 characters) is stripped.
	 */
	private HashMap<String, DynamicField> mDynamicFields;
	/**
	 * Panels for the current check, replaced on each checkSavedPage call. Their statuses and group
	 * maps are filled while the proc XML is scanned and read back afterwards, so this list must be
	 * set before checkProcFormMandatoryAndData runs.
	 */
	private List<DynamicPanelMandatory> mDynamicPanelMandatorys;
	/**
	 * Passed through to every page descriptor's triggerField call.
	 */
	private FormRenderer mFormRenderer;

	/**
	 * Keeps references only; the panel list stays null until checkSavedPage supplies it.
	 */
	public CheckSavedPage(PageVisibility[] pageVisibilitiesP, HashMap<String, DynamicField> dynamicFieldsP, FormRenderer formRendererP){

		mPageVisibilities = pageVisibilitiesP;
		mDynamicFields = dynamicFieldsP;
		mFormRenderer = formRendererP;
	}

	/**
	 * Returns the array given to the constructor, whose page descriptors are the ones the triggers
	 * act on during a check.
	 */
	public PageVisibility[] getPageVisibility() {
		return mPageVisibilities;
	}

	/**
	 * Returns the first error met, or else the merged "empty"/"saved" status. The proc pass fills
	 * the panel statuses and group maps that the strokes pass and the panel checks read, so it
	 * must run first. Any exception, XML parsing included, is logged and its toString is returned
	 * as the status.
	 */
	public String checkSavedPage(List<FieldDescriptor> fieldDescriptorsP, List<FieldDescriptor> mandatoryDrawingFieldDescriptorsP, HashMap<String, List<RadioButtonDescriptor>> radioButtonGroupsP, List<DynamicPanelMandatory> dynamicPanelMandatorysP, String procXMLP, String strokesXMLP){

		mDynamicPanelMandatorys = dynamicPanelMandatorysP;
		String returnStatus = "empty";
		try {
			returnStatus = checkProcFormMandatoryAndData(returnStatus, procXMLP, fieldDescriptorsP, radioButtonGroupsP);
			// Only "empty" and "saved" count as passing; any other string is an error message and
			// is returned unchanged.
			if(returnStatus.equals("empty") || returnStatus.equals("saved") ) {
				returnStatus = checkStrokesFormMandatoryRequirement(returnStatus, strokesXMLP, mandatoryDrawingFieldDescriptorsP);
			}
			else
				return returnStatus; // error found so return
			if(returnStatus.equals("empty") || returnStatus.equals("saved") ) {
				returnStatus = updateStatus(returnStatus, returnStatus);
				// Group checks run over every panel tree first, so that getShownPanelStatus, which
				// only reads statuses, also sees group failures.
				for (DynamicPanelMandatory dynamicPanelMandatory : mDynamicPanelMandatorys) {
					updatePanelGroups(dynamicPanelMandatory);
				}
				for (DynamicPanelMandatory dynamicPanelMandatory : mDynamicPanelMandatorys) {
					// Panels are checked in list order; the first shown panel with an error
					// decides the message.
					String status = getShownPanelStatus(dynamicPanelMandatory);
					if(status.equals("empty") || status.equals("saved") ) {
						returnStatus = updateStatus(returnStatus, status);
					}
					else
						return status; // error found in a panel so return
				}
				return returnStatus;
			}
			else
				return returnStatus; // error found so return
		} catch (Exception e) {
			// The exception text becomes the returned status instead of propagating.
			Log.e(CheckSavedPage.class.getName(), "Exception reading xml file: " + e.toString(), e);
			return e.toString();
		}
	}

	/**
	 * Scans the fields element of a proc page and merges each matched field's status into
	 * returnStatus, stopping at the first error. The group maps collect mandatory radio-button and
	 * tick-box groups across the whole page, because a group passes when any member is ticked and
	 * can only be judged after all fields are seen. It calls itself on the shown value of a
	 * dynamic panel, wrapped as a page.
	 */
	private String checkProcFormMandatoryAndData(String returnStatus, String procXMLP, List<FieldDescriptor> fieldDescriptorsP, HashMap<String, List<RadioButtonDescriptor>> radioButtonGroupsP) throws Exception {

		InputStream inputStream3;
		HashMap<String, Boolean> mandatoryTickedBoxGroups = new HashMap<String, Boolean>();
		HashMap<String, Boolean> mandatoryRadioButtonGroups = new HashMap<String, Boolean>();
		boolean errorStatusFound = false;
		inputStream3 = null;
		try {
			inputStream3 = new ByteArrayInputStream(procXMLP.getBytes());
			DocumentBuilder builder3 = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document document3 = builder3.parse(inputStream3);
			// The fields element is taken as the second child of the root. With the layout
			// "<page>\n<fields>", child 0 is the newline text node and child 1 is the fields
			// element, the same layout as the wrapper built for dynamic panels below.
			NodeList pageList = document3.getFirstChild().getChildNodes();
			Node fieldsNode = pageList.item(1);
			NodeList nodList = fieldsNode.getChildNodes();
			int nodeCount = nodList.getLength();
			Node aNode;
			String nodeFieldId;
			String found = "";
			for(int j = 0; j < nodeCount; j++) {
				aNode = nodList.item(j);
				if(aNode.getNodeType() == Node.ELEMENT_NODE) {
					String nodeName = aNode.getNodeName();
					if(nodeName.equals("field")) {
						Element aFieldNode = (Element) aNode;
						NamedNodeMap attributes = aFieldNode.getAttributes();
						Node namedItem = attributes.getNamedItem("fieldid");
						if (namedItem == null) // procNode missing fieldid don't know what do else
							continue; // go to the next node
						else
						  nodeFieldId = namedItem.getNodeValue();
						// Only the first value element inside the field is read. procNode is null
						// when there is none, and processProcNode then treats the field as
						// unticked or empty.
						NodeList valueNode = aFieldNode.getElementsByTagName("value");
						Node procNode = valueNode.item(0);
						// Page-level descriptors are tried first; "notfound" means the id belongs
						// to no page field or radio button.
						found = processProcNode(nodeFieldId, procNode, fieldDescriptorsP, radioButtonGroupsP, mandatoryTickedBoxGroups, mandatoryRadioButtonGroups);
						// Debug trace for one specific field id; it does not affect the result.
						if(nodeFieldId.equals("fdtElem4Group"))
							Log.d(CheckSavedPage.class.getName(), "checkProcFormMandatoryAndData - node fdtElem4Group, result: " +found);
						if(found.equals("notfound") ) {
							// Unmatched ids go to the non-repeating panels with repeat index -1,
							// and the first panel tree that recognises the id takes it.
							for (DynamicPanelMandatory dynamicPanelMandatory : mDynamicPanelMandatorys) {
								if(!dynamicPanelMandatory.getmDynamicPanel().isRepeatingPanel())
									if(!processProcPanel(nodeFieldId, procNode, dynamicPanelMandatory, -1).equals("notfound"))
										break; // go to next node
							}
						}
						else {
							returnStatus = updateStatus(returnStatus, found);// stops if found an error can be 'empty', 'saved', 'error found'
							// Breaking here skips the group checks at the end, so a field error is
							// reported in preference to a group error.
							if(!returnStatus.equals("empty") && !returnStatus.equals("saved")) {
								errorStatusFound = true;
								break;
							}
						}
					}
					else if (nodeName.equals("repeating")) {
						// A repeating element holds either a reference to a dynamic panel or
						// numbered groups of fields.
						Node namedItem = aNode.getAttributes().getNamedItem("fieldid");
						if (namedItem == null) // procNode missing fieldid don't know what do else
							nodeFieldId = null;
						else {
							nodeFieldId = namedItem.getNodeValue();
							if(nodeFieldId.startsWith("DYNAMICPANEL\u00ac\u00ac")) {
								// Stripping the 14-character prefix leaves the dynamic field id,
								// whose shown value holds the panel's content.
								DynamicField dynamicField = mDynamicFields.get(nodeFieldId.substring(14));
								String shownValue = dynamicField.getShownValue();
								if(shownValue != null && !"".equals(shownValue)) {
									String repeatingXML = "<page>\n<fields>\n" +
											shownValue +
											"</fields>\n</page>\n"; //  node is illegal as value so wrap it

									// The recursive call starts from the current status but gets
									// its own group maps, so groups inside the dynamic content are
									// judged apart from this page's groups.
									returnStatus = updateStatus(returnStatus, checkProcFormMandatoryAndData(returnStatus, repeatingXML,  fieldDescriptorsP, radioButtonGroupsP));
									if(!returnStatus.equals("empty") && !returnStatus.equals("saved")) {
										errorStatusFound = true;
										break;
									}
								}
								// A dynamic-panel reference has no numbered groups to scan, so the
								// loop moves on whether or not it had content.
								continue;
							}
						}
						NodeList childNodeList = aNode.getChildNodes();
						int childNodeCount = childNodeList.getLength();
						for(int k = 0; k < childNodeCount; k++) {
							Node childNode = childNodeList.item(k);
							if(childNode.getNodeType() == Node.ELEMENT_NODE) {
								// Each child element is one repeat, and its id attribute is passed
								// to processProcPanel as the repeat index; for example, id="2"
								// gives groupCount 2.
								int groupCount = Integer.parseInt(childNode.getAttributes().getNamedItem("id").getNodeValue());
								NodeList countedsList = childNode.getChildNodes();
								int countedNodeCount = countedsList.getLength();
								for(int i = 0; i < countedNodeCount; i++) {
									Node countedNode = countedsList.item(i);
									if(countedNode.getNodeType() == Node.ELEMENT_NODE) {
										Element aFieldNode = (Element) countedNode;
										NamedNodeMap attributes = aFieldNode.getAttributes();
										Node namedItem2 = attributes.getNamedItem("fieldid");
										if (namedItem2 == null) // field missing identifier don't know what do else
											continue; // go to the next node
										else
										  nodeFieldId = namedItem2.getNodeValue();
										NodeList valueNode = aFieldNode.getElementsByTagName("value");
										Node procNode = valueNode.item(0);
										// Fields inside repeats are matched only against repeating
										// panels, never against page descriptors, and their
										// results go into panel statuses rather than returnStatus.
										for (DynamicPanelMandatory dynamicPanelMandatory : mDynamicPanelMandatorys) {
											if(dynamicPanelMandatory.getmDynamicPanel().isRepeatingPanel())
												if(!processProcPanel(nodeFieldId, procNode, dynamicPanelMandatory, groupCount).equals("notfound"))
													break; // go to next node
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Throwable localThrowable3) {
			throw errorFound(inputStream3, localThrowable3);
		}
		try {
			// The stream is closed here only on the normal path; on failure, errorFound closes it
			// before rethrowing.
			inputStream3.close();
		} catch (Exception e) {
		}
		if(errorStatusFound)
			return returnStatus; // error found so return without checking the groups
		// A group stays false only if none of its mandatory members was ticked. Whichever false
		// group the map yields first is reported, and radio-button groups are checked before
		// tick-box groups.
		for(String key : mandatoryRadioButtonGroups.keySet()){
			if(!mandatoryRadioButtonGroups.get(key))
				return "Form not sent - please complete mandatory fields highlighted in red\nFor Field: " + key;
		}
		for(String key : mandatoryTickedBoxGroups.keySet()){
			if(!mandatoryTickedBoxGroups.get(key))
				return "Form not sent - please complete mandatory fields highlighted in red\nFor Field: " + key;
		}
		return returnStatus;
	}

	/**
	 * Requires strokes for every page-level mandatory drawing field, then hands the remaining
	 * stroke ids to the panel check, which records failures on the panels instead of returning
	 * them. The returned status becomes "saved" when any stroke exists, merged with the incoming
	 * status.
	 */
	private String checkStrokesFormMandatoryRequirement(String returnStatus, String strokesXMLP, List<FieldDescriptor> mandatoryDrawingFieldDescriptorsP) throws Exception {

		List<List<String>> nodeFieldIdList =  getNodeFieldIdList(strokesXMLP, returnStatus);
		List<String> nodeFieldIds = nodeFieldIdList.get(0);
		// The second list holds a single element, the merged status.
		returnStatus = nodeFieldIdList.get(1).get(0);
		for (FieldDescriptor mandatoryDrawingFieldDescriptor : mandatoryDrawingFieldDescriptorsP) {
			// every mandatory drawing field needs strokes, found ones are removed
			// so only the remaining fieldIds are checked against the panels
			String fieldId = mandatoryDrawingFieldDescriptor.getFieldId();
			// List.remove(Object) drops only the first occurrence, so ids ["a","a","b"] with
			// mandatory "a" leave ["a","b"] for the panels.
			if(!nodeFieldIds.contains(fieldId))
				return "Form not sent - please complete mandatory fields highlighted in red\nFor Field: " + mandatoryDrawingFieldDescriptor.getFieldName();
			else
				nodeFieldIds.remove(fieldId);
		}
		// Panel results are stored on the DynamicPanelMandatory objects and surface later through
		// getShownPanelStatus.
		processPanelStrokesNode(mDynamicPanelMandatorys, nodeFieldIds);
		return returnStatus;
	}

    /**
     * Collects the fieldid of every stroke element at any depth, in document order. It returns two
     * lists: the ids, then a one-element list holding the status. A stroke without a fieldid adds
     * no id but still counts towards marking the status "saved".
     */
    private List<List<String>> getNodeFieldIdList(String strokesXMLP, String returnStatus) throws Exception {
		String nodeFieldId;
		InputStream inputStream;
		List<List<String>> returnlist;
		inputStream = null;
		try {
			inputStream = new ByteArrayInputStream(strokesXMLP.getBytes());
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document document = builder.parse(inputStream);
			NodeList strokeNodeList = document.getElementsByTagName("stroke");
			int strokeNodeListCount = strokeNodeList.getLength();
			// Any stroke makes the status at least "saved", while updateStatus keeps an existing
			// error.
			if(strokeNodeListCount > 0)
				returnStatus = updateStatus(returnStatus,"saved");
			List<String> nodeFieldIds = new ArrayList<String>();
			for (int i = 0; i < strokeNodeListCount; i++) {
				Node strokeNode = strokeNodeList.item(i);
				NamedNodeMap attributes = strokeNode.getAttributes();
				Node node = attributes.getNamedItem("fieldid");
				if (node == null) // missing fieldid don't know what do else
					continue; // go to the next node
				else {
					nodeFieldId = node.getNodeValue();
					nodeFieldIds.add(nodeFieldId);
				}
			}
			returnlist = new ArrayList<List<String>>();
			returnlist.add(nodeFieldIds);
			List<String> strings = new ArrayList<String>();
			strings.add(returnStatus);
			returnlist.add(strings);
		} catch (Throwable localThrowable2) {
			// Parser and other failures propagate unchanged after the stream is closed.
			throw errorFound(inputStream, localThrowable2);
		}
		try {
			inputStream.close();
		} catch (IOException e) {
			Log.e(CheckSavedPage.class.getName(), "IOException closing input stream: " + e.toString(), e);
		}
		return returnlist;
	}

	/**
	 * Checks the mandatory drawing fields of each shown panel tree, depth first, against the
	 * stroke ids left after the page-level check. A failure is written into the panel status and
	 * stops descent into that panel's children.
	 */
	private void processPanelStrokesNode(List<DynamicPanelMandatory> dynamicPanelMandatorys, List<String> nodeFieldIds) throws Exception {

		for (DynamicPanelMandatory dynamicPanelMandatory : dynamicPanelMandatorys) {
			// Hidden panels, and panels already marked with a mandatory error, are skipped
			// together with their children.
			if((!dynamicPanelMandatory.getmDynamicPanel().shouldShow())
				||
			   (dynamicPanelMandatory.getPanelStatus().contains("Form not sent - please complete mandatory fields highlighted in red")) )
				continue;
			List<FieldDescriptor> mandatoryDrawingfieldDescriptorsPanel = dynamicPanelMandatory.getMandatoryDrawingfieldDescriptorsPanel();
			boolean childPanelMandatory = false;
			if(!dynamicPanelMandatory.getmDynamicPanel().isRepeatingPanel()) { // is not a repeating panel
				for (FieldDescriptor mandatoryDrawingfieldDescriptorPanel : mandatoryDrawingfieldDescriptorsPanel) {
					// each mandatory drawing field needs its own strokes or non empty dynamic strokes
					String fieldId = mandatoryDrawingfieldDescriptorPanel.getFieldId();

					boolean mandatoryCheckFail = true;
					for (String nodeFieldId : nodeFieldIds) {
						if (nodeFieldId.equals(fieldId)) {
							mandatoryCheckFail = false; // found so not a problem
							break;
						} else if (nodeFieldId.startsWith("DYNAMICSTROKES\u00ac\u00ac")) {
							String dynamicStrokesFieldID = nodeFieldId.substring(16);
							if (!dynamicStrokesFieldID.equals(fieldId))
								continue;
							DynamicField dynamicField = mDynamicFields.get(dynamicStrokesFieldID);
							if (!dynamicField.getStrokesValue().equals("")) {
								mandatoryCheckFail = false; // found so not a problem
							}
							break;
						}
					}
					// The first failing field sets the message, and the remaining fields of this
					// panel are not checked.
					if(mandatoryCheckFail) {
						dynamicPanelMandatory.setPanelStatus("Form not sent - please complete mandatory fields highlighted in red\nFor Field: " + mandatoryDrawingfieldDescriptorPanel.getFieldName());
						childPanelMandatory = true;
						break;
					}
					// all ok go to next fieldDescriptor
				}
			} else {
				for (FieldDescriptor mandatoryDrawingfieldDescriptorPanelRepeating : mandatoryDrawingfieldDescriptorsPanel) {
					// each repeat of the panel needs strokes for this field numbered '_0', '_1' ...
					String fieldId = mandatoryDrawingfieldDescriptorPanelRepeating.getFieldId();

					// Starts as passing and turns true if any repeat lacks strokes. Unlike the
					// non-repeating branch, every field is checked, and the last failing one names
					// the message.
					boolean mandatoryCheckFailRepeating = false;
					// Walks the ids from the end, and each id is handled by one of two counting
					// routes depending on its prefix.
					for (int i = nodeFieldIds.size()-1; i > -1; i--) {
						if(nodeFieldIds.get(i).startsWith("DYNAMICPANEL\u00ac\u00ac")) {
							// is for a shown dynamic panel find the DynamicField and it's nested repeating nodes
						    String nodeFieldId = nodeFieldIds.get(i);
							// Strips the 14-character prefix to find the dynamic field whose shown
							// value holds the panel's saved XML.
							DynamicField dynamicField = mDynamicFields.get(nodeFieldId.substring(14));
							int panelCount = 0;
							InputStream inputStream3 = null;
							try {
								inputStream3 = new ByteArrayInputStream(dynamicField.getShownValue().getBytes());
								DocumentBuilder dynamicPanelBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
								Document dynamicPanelDocument = dynamicPanelBuilder.parse(inputStream3);
								NodeList repeatingList = dynamicPanelDocument.getElementsByTagName("repeating");
								int repeatingCount = repeatingList.getLength();
								for (int j = 0; j < repeatingCount; j++) {
									Element repeatingNode = (Element) repeatingList.item(j);
									NamedNodeMap attributes = repeatingNode.getAttributes();
									Node namedItem = attributes.getNamedItem("fieldid");
									if (namedItem == null) // node missing fieldid so stop counting
										break;
									else
									  nodeFieldId = namedItem.getNodeValue();
									// When several repeating nodes carry this panel's id, the
									// count from the last one wins.
									if(nodeFieldId.equals(dynamicPanelMandatory.getmDynamicPanel().getFieldId())) { // is the repeating node containing correct number of children
										NodeList nodeList = repeatingList.item(j).getChildNodes();
										int childCount = nodeList.getLength();
										panelCount = 0;
										for(int i2 = 0; i2 < childCount; i2++){
											if(nodeList.item(i2).getNodeType() == Node.ELEMENT_NODE)
												panelCount++;
										}
									}
								}
							} catch (Exception ex) {
							} finally {
								try {
									inputStream3.close();
								} catch (Exception ex) {
								}
							}

							// Each repeat k needs a stroke whose id is the field id with "_k"
							// appended, looked up in the dynamic field's strokes; for example,
							// "sig" with two repeats needs "sig_0" and "sig_1".
							for (int k = 0; k < panelCount; k++) {
								String strokesXML = dynamicField.getStrokesValue();
								if (strokesXML != null && !"".equals(strokesXML)) {
									// The strokes fragment is wrapped in a single root so it
									// parses as one document, and any strokes in it also raise the
									// panel status to "saved".
									List<List<String>> nodeFieldIdList = getNodeFieldIdList("<strokes>" + strokesXML + "</strokes>", dynamicPanelMandatory.getPanelStatus());
									List<String> nodeFieldIds2 = nodeFieldIdList.get(0);
									dynamicPanelMandatory.setPanelStatus(nodeFieldIdList.get(1).get(0));
									boolean mandatoryCheckFail = true;
									for (String nodeFieldId2 : nodeFieldIds2) {
										if (mandatoryCheckFail) {
											if (nodeFieldId2.equals(fieldId + "_" + k)) {
												mandatoryCheckFail = false; // found so not a problem
												break;
											}
										}
									}
									if (mandatoryCheckFail) {
										mandatoryCheckFailRepeating = true;
									}
								} else {
									// A repeat with no dynamic strokes at all fails the field.
									mandatoryCheckFailRepeating = true;
								}
							}
						} else {
							// count the repeats of the panel from the saved proc page containing it
							HashMap<Integer, HashMap<String, Object>> pageStrings = InkworksService.getInstance().getCurrentFormProcessor().getPageStrings();
							String procXML = null;
							// The first saved page whose proc string contains the panel's field id
							// as a plain substring is taken as the page holding the panel; HashMap
							// key order decides between several such pages.
							for (Integer pageKey : pageStrings.keySet()) {
								if (((String) pageStrings.get(pageKey).get("proc")).contains(dynamicPanelMandatory.getmDynamicPanel().getFieldId())) {
									procXML = (String) pageStrings.get(pageKey).get("proc");
									break;
								}
							}
							int panelCount = 0;
							InputStream inputStream3 = null;
							try {
								inputStream3 = new ByteArrayInputStream(procXML.getBytes());
								DocumentBuilder procBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
								Document procDocument = procBuilder.parse(inputStream3);
								NodeList repeatingList = procDocument.getElementsByTagName("repeating");
								int repeatingCount = repeatingList.getLength();
								for (int j = 0; j < repeatingCount; j++) {
									Node namedItem = repeatingList.item(j).getAttributes().getNamedItem("fieldid");
									if (namedItem == null) // node missing fieldid so stop counting
										break;
									if(namedItem.getNodeValue().equals(dynamicPanelMandatory.getmDynamicPanel().getFieldId())) { // is the repeating node containing correct number of children
										NodeList nodeList = repeatingList.item(j).getChildNodes();
										panelCount = 0;
										for(int i2 = 0; i2 < nodeList.getLength(); i2++){
											if(nodeList.item(i2).getNodeType() == Node.ELEMENT_NODE)
												panelCount++;
										}
									}
								}
							} catch (Exception ex) {
							} finally {
								try {
									inputStream3.close();
								} catch (Exception ex) {
								}
							}

							// Here the numbered ids are looked for among the page's own stroke
							// ids; for example, panelCount 3 requires "sig_0", "sig_1" and
							// "sig_2".
							for (int k = 0; k < panelCount; k++) {
								if(!nodeFieldIds.contains(fieldId + "_" + k))
									mandatoryCheckFailRepeating = true;
							}
						}
					}
					if(mandatoryCheckFailRepeating) {
						dynamicPanelMandatory.setPanelStatus("Form not sent - please complete mandatory fields highlighted in red\nFor Field: " + mandatoryDrawingfieldDescriptorPanelRepeating.getFieldName());
						childPanelMandatory = true;
					}
					// go to next fieldDescriptor
				}
			}
			// Children of a failing panel are not checked, so each branch keeps one message.
			if(childPanelMandatory)
				continue;
			// The same remaining id list is shared by every level of the recursion.
			processPanelStrokesNode(dynamicPanelMandatory.getChildPanels(), nodeFieldIds);
		}
	}

	/**
	 * Matches one saved field against the given descriptors, then against the radio-button groups.
	 * It returns "empty", "saved", an error message, or "notfound" when neither holds the id.
	 * Mandatory grouped tick boxes and radio buttons only update the group maps, which leaves the
	 * group verdict to the caller.
	 */
	private String processProcNode(String nodeFieldId, Node procNode, List<FieldDescriptor> fieldDescriptorsP, HashMap<String, List<RadioButtonDescriptor>> radioButtonGroupsP, HashMap<String, Boolean> mandatoryTickBoxGroups, HashMap<String, Boolean> mandatoryRadioButtonGroups) {
		String returnStatus = "empty";
		for (FieldDescriptor fieldDescriptor : fieldDescriptorsP) {
			String fieldId = fieldDescriptor.getFieldId();
			if (fieldId.equals(nodeFieldId)) {
				// True only for tick boxes; all other types are validated by their text value
				// below.
				boolean fieldType = fieldDescriptor.getFdtType().equals("tickBox");

				boolean isTicked = false;
				if(fieldType) {
					String tickedString = "false";
					if (procNode != null ) {
						NamedNodeMap dvAttributes = procNode.getAttributes();
						if (dvAttributes != null ) {
							Node tickedNode = dvAttributes.getNamedItem("ticked");
							if(tickedNode != null) { // field previously exists and has some valid value so we're saved
								tickedString = tickedNode.getNodeValue();
								// A dynamic marker in the ticked attribute defers to the dynamic
								// field's ticked flag when one exists for this id. Otherwise the
								// marker text stays, and it does not compare equal to "true".
								if(tickedString.contains("DYNAMICTICKED\u00ac\u00ac")) { // check dynamic value overrides default for field
									String fieldIdRecheck = fieldDescriptor.getFieldId();
									if (mDynamicFields.keySet().contains(fieldIdRecheck)) {
										DynamicField dynamicField = mDynamicFields.get(fieldIdRecheck);
										tickedString = "false";
										if (dynamicField.isTicked())
											tickedString = "true";
									}
								}
								isTicked = tickedString.equals("true");
								if(isTicked) {
									returnStatus = updateStatus("empty", "saved");
								}
							}
						}
					}
					// Triggers fire for every matched tick box, ticked or not, so the targets
					// receive both met and unmet conditions.
					triggerConditionalFieldsTargets(fieldDescriptor.getFieldName(), isTicked);

					if (fieldDescriptor.isMandatory()) {
						String groupName = ((TickBoxDescriptor) fieldDescriptor).getGroupName();
						if (groupName == null) {
							if (!isTicked)
								returnStatus = "Form not sent - please complete mandatory fields highlighted in red\nFor Field: " + fieldDescriptor.getFieldName();
						} else {
							// A ticked member sets its group to true for good, while an unticked
							// one only adds false if the group is not yet recorded. For example,
							// unticked, then ticked, then unticked leaves true.
							if (isTicked) {
								if (mandatoryTickBoxGroups.containsKey(groupName))
									mandatoryTickBoxGroups.remove(groupName);
								mandatoryTickBoxGroups.put(groupName, isTicked);
							} else {
								if (!mandatoryTickBoxGroups.containsKey(groupName))
									mandatoryTickBoxGroups.put(groupName, isTicked);
							}
						}
					}
				}
				else {		// validate by ensuring not null
					String nodeValue = null;
					if (procNode != null ) {
						// getTextContent joins all descendant text, so a value element with no
						// text yields "" and counts as empty.
						nodeValue = procNode.getTextContent();
					}
					// These early returns fire no conditional triggers.
					if(nodeValue == null) {
						if(fieldDescriptor.isMandatory())
							return "Form not sent - please complete mandatory fields highlighted in red\nFor Field: " + fieldDescriptor.getFieldName();
						return "empty";
					}
					if(nodeValue.equals("")) {
						if(fieldDescriptor.isMandatory())
							return "Form not sent - please complete mandatory fields highlighted in red\nFor Field: " + fieldDescriptor.getFieldName();
						return "empty";
					}
					if(nodeValue.contains("DYNAMIC\u00ac\u00ac") || nodeValue.contains("DYNAMICTICKED\u00ac\u00ac")) { // check dynamic value overrides default for field
						// Targets are first triggered as unmet, because isTicked is still false in
						// this branch; a trigger with true follows only if the dynamic value
						// passes.
						triggerConditionalFieldsTargets(fieldDescriptor.getFieldName(), isTicked);
						if (!mDynamicFields.keySet().contains(nodeFieldId)) {
							triggerConditionalFieldsTargets(fieldDescriptor.getFieldName(), isTicked);
							if (fieldDescriptor.isMandatory())
								return "Form not sent - please complete mandatory fields highlighted in red\nFor Field: " + fieldDescriptor.getFieldName();
							return "empty";
						}
						DynamicField dynamicField = mDynamicFields.get(nodeFieldId);
						nodeValue = dynamicField.getShownValue();
						if (nodeValue == null) {
							triggerConditionalFieldsTargets(fieldDescriptor.getFieldName(), isTicked);
							if (fieldDescriptor.isMandatory())
								return "Form not sent - please complete mandatory fields highlighted in red\nFor Field: " + fieldDescriptor.getFieldName();
							return "empty";
						}
						if (nodeValue.equals("")) {
							triggerConditionalFieldsTargets(fieldDescriptor.getFieldName(), isTicked);
							if (fieldDescriptor.isMandatory())
								return "Form not sent - please complete mandatory fields highlighted in red\nFor Field: " + fieldDescriptor.getFieldName();
							return "empty";
						}
					}
					boolean dropdownFail = false;
					if(fieldDescriptor.getFdtType().equals("dropdown")) {
						// Entity text is turned back into characters before the comparison with
						// the lexicon keys. A value not among the keys is invalid data, which
						// ranks below a mandatory error in updateStatus.
						nodeValue = replaceXmlReplacements(nodeValue); // need to do replace if using lexicon
						dropdownFail = !((DropdownDescriptor) fieldDescriptor).getLexiconKeys().contains(nodeValue);
					}
					if(dropdownFail) {
						triggerConditionalFieldsTargets(fieldDescriptor.getFieldName(), false);
						return "Form not sent - There is invalid data on your form.\nFor Field: " + fieldDescriptor.getFieldName();
					}
					// Any non-empty value that passes counts as meeting the condition.
					triggerConditionalFieldsTargets(fieldDescriptor.getFieldName(), true);
					return "saved";
				}
				// Only tick boxes reach this return; every other type has already returned.
				return returnStatus;
			}
		}
		// if radiobutton process
		Collection<List<RadioButtonDescriptor>> values1 = radioButtonGroupsP.values();
		for (List<RadioButtonDescriptor> radioButtonDescriptors : values1) {
			for (RadioButtonDescriptor radioButtonDescriptor : radioButtonDescriptors) {
				String fieldId = radioButtonDescriptor.getFieldId();
				if (nodeFieldId.equals(fieldId)) {
					boolean isTicked = false;
					String tickedString = "false";
					if (procNode != null ) {
						NamedNodeMap dvAttributes = procNode.getAttributes();
						if (dvAttributes != null ) {
							Node tickedNode = dvAttributes.getNamedItem("ticked");
							if(tickedNode != null) { // field previously exists and has some valid value so we're saved
								tickedString = tickedNode.getNodeValue();
								if(tickedString.contains("DYNAMICTICKED\u00ac\u00ac")) { // check dynamic value overrides default for field
									String fieldIdRecheck = radioButtonDescriptor.getFieldId();
									if (mDynamicFields.keySet().contains(fieldIdRecheck)) {
										DynamicField dynamicField = mDynamicFields.get(fieldIdRecheck);
										tickedString = "false";
										if (dynamicField.isTicked())
											tickedString = "true";
									}
								}
								isTicked = tickedString.equals("true");
								if(isTicked) {
									returnStatus = updateStatus("empty", "saved");
								}
							}
						}
					}
					triggerConditionalFieldsTargets(radioButtonDescriptor.getFieldName(), isTicked);

					if(radioButtonDescriptor.isMandatory()) { // any mandatory radiobutton needs to know so can mark it
						String groupName = radioButtonDescriptor.getGroupName();
						// Same group rule as for tick boxes: one ticked member marks the group
						// true.
						if(isTicked) {
							if (mandatoryRadioButtonGroups.containsKey(groupName))
								mandatoryRadioButtonGroups.remove(groupName);
							mandatoryRadioButtonGroups.put(groupName, isTicked);
						}
						else {
							if((!mandatoryRadioButtonGroups.containsKey(groupName)))
								mandatoryRadioButtonGroups.put(groupName, isTicked);
						}
					}
					return returnStatus;
				}
			}
		}
		// Lets the caller try the panel descriptors next.
		return "notfound";
	}

	/**
	 * Tries a panel's own descriptors, then its child panels depth first, and returns the first
	 * result that is not "notfound". A match is merged into that panel's status only. The repeat
	 * index, -1 outside repeats, is passed on when fetching the panel's radio-button group map.
	 */
	private String processProcPanel(String nodeFieldId, Node aNode, DynamicPanelMandatory dynamicPanelMandatory, int repeatingCountTimesThrough) {
		String found = processProcNode(nodeFieldId, aNode, dynamicPanelMandatory.getFieldDescriptorsPanel(), dynamicPanelMandatory.getRadioButtonGroupsPanel(), dynamicPanelMandatory.getMandatoryTickBoxGroup(), dynamicPanelMandatory.getMandatoryRadioButtonGroupRepeating(repeatingCountTimesThrough));
		if(!found.equals("notfound")) {
			dynamicPanelMandatory.setPanelStatus(updateStatus(dynamicPanelMandatory.getPanelStatus(), found));
			return found;
		}
		for (DynamicPanelMandatory childPanel : dynamicPanelMandatory.getChildPanels()) {
			found = processProcPanel(nodeFieldId, aNode, childPanel, repeatingCountTimesThrough);
			if(!found.equals("notfound"))
				return found;
		}
		return "notfound";
	}

	/**
	 * Runs after the proc pass has filled the group maps. A panel that already has a mandatory
	 * error keeps it, and its children are left unchecked.
	 */
	private void updatePanelGroups(DynamicPanelMandatory dynamicPanelMandatory) {
		// marks the panel with an error if a mandatory radio button or tick box group
		// has nothing ticked, otherwise checks the child panels
		if(dynamicPanelMandatory.getPanelStatus().contains("Form not sent - please complete mandatory fields highlighted in red"))
			return;

		// Radio-button groups are held as a map of maps and checked before tick-box groups. The
		// first false entry sets the message and ends the check for this panel.
		for (HashMap<String, Boolean> booleanHashMap : dynamicPanelMandatory.getMandatoryRadioButtonGroup().values()) {
			for (String key : booleanHashMap.keySet()) {
				if(!booleanHashMap.get(key)) { // want at least one true otherwise radiobuttongroup isn't checked
					dynamicPanelMandatory.setPanelStatus("Form not sent - please complete mandatory fields highlighted in red\nFor Field: " + key);
					return;
				}
			}
		}

		HashMap<String, Boolean> mandatoryTickBoxGroup = dynamicPanelMandatory.getMandatoryTickBoxGroup();
		for (String key : mandatoryTickBoxGroup.keySet()) {
			if(!mandatoryTickBoxGroup.get(key)) { // checked as boolean false needs to be true
				dynamicPanelMandatory.setPanelStatus("Form not sent - please complete mandatory fields highlighted in red\nFor Field: " + key);
				return;
			}
		}

		for (DynamicPanelMandatory childDynamicPanelMandatory : dynamicPanelMandatory.getChildPanels()) {
			updatePanelGroups(childDynamicPanelMandatory);
		}
	}

	/**
	 * Hidden panels report "empty", and their children's errors are not looked at. For a shown
	 * panel its own error wins; otherwise its children are checked in order and their statuses
	 * merged, so "empty" with a child "saved" gives "saved".
	 */
	private String getShownPanelStatus(DynamicPanelMandatory dynamicPanelMandatory) {
	// can just check shown panels recursively until error found
		if(dynamicPanelMandatory.getmDynamicPanel().shouldShow()) {
			String status = dynamicPanelMandatory.getPanelStatus();
			if(status.equals("empty") || status.equals("saved") ) {
				for (DynamicPanelMandatory childDynamicPanelMandatory : dynamicPanelMandatory.getChildPanels()) {
					String status1 = getShownPanelStatus(childDynamicPanelMandatory);
					if(status1.equals("empty") || status1.equals("saved") ) {
						status = updateStatus(status, status1);
					}
					else
						return status1; // error found in child panel so return
				}
				return status;
			}
			else
				return status; // error found so return
		}
		return "empty";
	}

	// closes the stream quietly and rethrows the original throwable unchanged
	@SuppressWarnings("unchecked")
	private <T extends Throwable> RuntimeException errorFound(InputStream inputStream2, Throwable localThrowable2) throws T {
		if (inputStream2 != null) {
			try {
				inputStream2.close();
			} catch (Exception localThrowable3) {
			}
		}
		// The unchecked cast is erased at runtime, so the original throwable, checked or not,
		// propagates without wrapping. The RuntimeException return type lets callers write throw
		// errorFound(...), which the compiler treats as ending the path.
		throw (T) localThrowable2;
	}

	/**
	 * Ranks statuses as mandatory-field error, then invalid data, then "saved", then "empty", and
	 * at equal rank the old status wins. For example, ("saved", invalid-data message) gives the
	 * invalid-data message, and ("empty", "empty") gives "empty". Any other text in newStatus,
	 * such as an exception string, is returned when oldStatus is "empty".
	 */
	private String updateStatus(String oldStatus, String newStatus) {
		if(oldStatus.contains("Form not sent - please complete mandatory fields highlighted in red"))
			return oldStatus;
		if(newStatus.contains("Form not sent - please complete mandatory fields highlighted in red"))
			return newStatus;
		if(oldStatus.contains("Form not sent - There is invalid data on your form."))
			return oldStatus;
		if(newStatus.contains("Form not sent - There is invalid data on your form."))
			return newStatus;
		if(oldStatus.equals("saved"))
			return oldStatus;
		if(newStatus.equals("saved"))
			return newStatus;
		if(newStatus.equals("empty"))
			return oldStatus;
		return newStatus;
	}

	/**
	 * Collects every page descriptor first, so that each page's triggerField call receives the
	 * full set of pages together with the renderer.
	 */
	private void triggerConditionalFieldsTargets(String fieldName, boolean conditionMetLower) {
		List<PageDescriptor> allPageDescriptors = new ArrayList<PageDescriptor>();
		for (PageVisibility pageVisibility : mPageVisibilities) {
			allPageDescriptors.add(pageVisibility.getPageDescriptor());
		}
		for (PageVisibility pageVisibility : mPageVisibilities) {
			pageVisibility.getPageDescriptor().triggerField(fieldName, conditionMetLower, allPageDescriptors, mFormRenderer);
		}
	}

	/**
	 * Turns the three entity forms back into characters, "&amp;" first; for example, "A &amp; B"
	 * becomes "A & B".
	 */
	private String replaceXmlReplacements(String string) {
		string = string.replace("&amp;","&");
		string = string.replace("&lt;","<");
		string = string.replace("&gt;",">");
		return string;
	}

}
