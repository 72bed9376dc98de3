/*
 * Gathers field values from every page's saved XML so that calculations can use fields from other
 * pages. For each page present in the map, the String under "proc" is parsed. Each "field" under
 * the root's "fields" elements is passed to processField with instance 0. Fields inside
 * "repeating"/"instance" elements are passed with that instance's numeric id. A repeating entry
 * whose fieldid starts with the dynamic-panel prefix is parsed again from the shown value of the
 * matching DynamicField. processField swaps in dynamic shown values and stores each value in the
 * dependency views of the Calculation_Field list. Nothing is returned, and a failure on one page
 * is logged before moving on to the next page.
 */
package com.dalnenex.inkworks.form;

import android.util.Log;

import com.dalnenex.inkworks.data.table.DynamicField;
import com.dalnenex.inkworks.form.descriptor.FieldDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_DependencySection;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_DependencyView;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Field;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Instance;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Instance_Section;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GetCalculationValuesFromPageStrings {

	/**
	 * Element and attribute names expected in the "proc" XML.
	 */
	private static final String sNodeName_Field = "field";
	private static final String sNodeName_FieldId = "fieldid";
	private static final String sNodeName_Fields = "fields";
	private static final String sNodeName_Instance = "instance";
	private static final String sNodeName_Repeating = "repeating";
	private static final String sNodeName_Value = "value";
	
	/**
	 * Pages 0 to pageCount-1 are checked; a page number missing from mPageStrings is skipped.
	 * Results are written into the calculation objects in calculation_fieldList.
	 */
	public static void getCalculationValues(int pageCount, HashMap<Integer, HashMap<String,Object>> mPageStrings, List<Calculation_Field> calculation_fieldList,
			HashMap<String, DynamicField> mDynamicFields) {

		// Pull the field values out of every page, so that calculations can use fields
		// that are not present on the page where the calculation is performed
		
		for (int page=0;page<pageCount;page++) {

			if (mPageStrings.containsKey(page)) {
			
				// A missing or non-String "proc" value throws inside the try below, so that page
				// is logged and skipped.
				String proc = (String) mPageStrings.get(page).get("proc");
				
	    		InputStream is = null;
	    		try {
	    			is = new ByteArrayInputStream(proc.getBytes());

	    			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    			DocumentBuilder builder = factory.newDocumentBuilder();
	    			
	    			Document doc = builder.parse(is);
	    			
	    			// The document's first child is taken as the root; only its direct children
	    			// named "fields" are scanned.
	    			Node mainNode = doc.getFirstChild();
	    			
	    			NodeList childNodes = mainNode.getChildNodes();
	    			Node node;
	    			Element element;
	    			for (int i=0;i<childNodes.getLength();i++) {
	    				
	    				node = childNodes.item(i);
	    				if (node.getNodeType()==Node.ELEMENT_NODE) {
	    				
	    					if (node.getNodeName().equals(sNodeName_Fields)) {
	    						
	    						NodeList fields = node.getChildNodes();
	    						Node nodeField;
	    						int noOfFieldsElements = fields.getLength();
	    						for (int fieldsIndex = 0; fieldsIndex<noOfFieldsElements; fieldsIndex++) {		    							
	    							nodeField = fields.item(fieldsIndex);
	    							
	        						if (nodeField.getNodeType()==Node.ELEMENT_NODE) {		        									    	    			
	        	    					String nodeFieldName = nodeField.getNodeName();
	        	    					if (nodeFieldName.equals(sNodeName_Field)) {
	        	    						element = (Element) nodeField;	
	        								// Fields outside any repeating element use instance 0.
	        								processField(element, mDynamicFields, calculation_fieldList, 0);
	        	    					} else if (nodeFieldName.equals(sNodeName_Repeating)) {
	        	    						
	        	    						// A repeating element without a fieldid attribute is
	        	    						// skipped.
	        	    						Node fieldIdAttr = nodeField.getAttributes().getNamedItem(sNodeName_FieldId);
	        	    						if (fieldIdAttr==null)
	        	    							continue;
	        	    						
	        					    		String fieldID = fieldIdAttr.getNodeValue();
	        
	        								// If we have a dynamic panel unpack the contents as a separate xml node
	        								if (fieldID.startsWith("DYNAMICPANEL\u00ac\u00ac")) {
	        									// The prefix is stripped to get the DynamicField
	        									// key; if there is no entry for that key, the
	        									// repeating element is skipped.
	        									fieldID = fieldID.replace("DYNAMICPANEL\u00ac\u00ac", "");
	        	    							if (mDynamicFields.containsKey(fieldID)) {
	        	    								String value = mDynamicFields.get(fieldID).getShownValue();
	        	    								try {
														DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
														DocumentBuilder dbb = db.newDocumentBuilder();
														InputSource is2 = new InputSource();
														is2.setCharacterStream(new StringReader(value));
														// Reassigning doc does not change the page walk,
														// because childNodes and fields already hold that
														// page's node lists.
														doc = dbb.parse(is2);
														doc.normalizeDocument();
														
														// If the panel XML has no repeating element,
														// nodeField becomes null and the next getChildNodes
														// call throws. The outer catch logs it, and the rest
														// of the page is left unprocessed.
														nodeField = doc.getElementsByTagName(sNodeName_Repeating).item(0);
														
													} catch (ParserConfigurationException e) {
														e.printStackTrace();
														// A panel value that fails to parse skips only this
														// repeating entry.
														continue;
													} catch (SAXException e) {
														e.printStackTrace();
														continue;
													} catch (IOException e) {
														e.printStackTrace();
														continue;
													}
	        	    							} else {
	        	    								continue;
	        	    							}
	        								}
	
	    									NodeList childNodesRepeat2 = nodeField.getChildNodes();
	    									int noChildNodesRepeat2 = childNodesRepeat2.getLength();
	    									Node childNodeRepeat2;
	    									for (int i2=0;i2<noChildNodesRepeat2 ;i2++) {		    								
	    											
	    										childNodeRepeat2 = childNodesRepeat2.item(i2);
	    										if (childNodeRepeat2.getNodeType()==Node.ELEMENT_NODE) {
	    						    				
	    												String nodeName = childNodeRepeat2.getNodeName();
	    												if (nodeName.equals(sNodeName_Instance)) {
	    													
	    														// An instance element without an id attribute is
	    														// skipped.
	    														Node instanceID = childNodeRepeat2.getAttributes().getNamedItem("id");
	    														if (instanceID==null)
	    															continue;
	    														
	    														// A non-numeric id throws NumberFormatException,
	    														// which the outer catch logs, abandoning the rest of
	    														// the page. The numeric id becomes the instance key
	    														// passed to processField.
	    														int instanceHashcode = Integer.parseInt(instanceID.getNodeValue());
	    														
	    														// For repeating fields I need to know what instance we are on
	    														NodeList repeatNodes = childNodeRepeat2.getChildNodes();
	    														Node repeatNode;
	    														int noOfRepeatNodes = repeatNodes.getLength();
	    														for (int r=0;r<noOfRepeatNodes;r++) {
	    															
	    															repeatNode = repeatNodes.item(r);
	    															if (repeatNode.getNodeType()==Node.ELEMENT_NODE) {
	    																
	    																nodeFieldName = repeatNode.getNodeName();
	    																if (nodeFieldName.equals(sNodeName_Field)) {
	    						    										element = (Element) repeatNode;	
	    						    										processField(element, mDynamicFields, calculation_fieldList, instanceHashcode);
	    																}
	    															}
	    														}
	    												 }
	    									        }
	        								   }	        									
	        							}		    							
	    						   }	    						
							}
	    						
						}					    					    								
        			}       			
	    			}
	    		} catch (Exception e) {
					// Any failure while reading a page is logged, and the loop continues with the
					// next page.
					Log.e(GetCalculationValuesFromPageStrings.class.getName(), "Exception reading mPageStrings for calc values: "+e.toString(), e);
				} finally {
	    			// The stream is closed whether or not parsing succeeded.
	    			if (is!=null) {
	    				try {
	    					is.close();
	    				} catch (IOException e) {
	    					Log.e(GetCalculationValuesFromPageStrings.class.getName(), "Exception closing input stream: "+e.toString(), e);
	    				}
	    			}
	    		}
			}
		}
	}
	
	/**
	 * Reads the fieldid and first value of one field and finds every calculation dependency view
	 * whose descriptor has that field id. It sets the value in an already built dependency section
	 * for the instance, or in a new section made from the matching template section. Fields with
	 * no fieldid or no value element are ignored.
	 */
	private static void processField(Element elementField, HashMap<String, DynamicField> mDynamicFields,
			List<Calculation_Field> calculation_fieldList, int calculationFieldInstance) {
		Node fieldIdAttr = elementField.getAttributes().getNamedItem(sNodeName_FieldId);
		if(fieldIdAttr==null)
			return;
		
		String fieldID = fieldIdAttr.getNodeValue();
		// getElementsByTagName searches all descendants, so the first "value" in document order is
		// used.
		Node valueNode = elementField.getElementsByTagName(sNodeName_Value).item(0);
		if (valueNode==null)
			return;
		
		String sValue = valueNode.getTextContent();
				
		/* Let's check if it's a dynamic set as well.*/
		if (sValue.contains("DYNAMIC\ufffd\ufffd") || sValue.contains("DYNAMIC\u00ac\u00ac")) {
			if (mDynamicFields.containsKey(fieldID)) {
				sValue = mDynamicFields.get(fieldID).getShownValue();
			}
		}
		
		for (Calculation_Field calculation_Field : calculation_fieldList) {
			// Calculations without a repeating panel keep their instance under key 0; repeating
			// ones use the field's instance. For example, a field in instance 1234 looks up key
			// 1234 for a repeating calculation and key 0 for a non-repeating one.
			Calculation_Instance calculation_instance = calculation_Field.getCalculation_fieldInstancHashmap().get(
					(calculation_Field.getRepeatingPanel()==null) ? 0 : calculationFieldInstance);
			if (calculation_instance==null)
				continue;
			
			
			
			// The dependency key works the other way round: a non-repeating calculation keeps one
			// dependency section per field instance (for example 1234), while a repeating
			// calculation uses 0. A top-level field gives 0 in both cases.
			int instance = (calculation_Field.getRepeatingPanel()==null) ? calculationFieldInstance : 0;
			for (Calculation_Instance_Section calculation_instance_section : calculation_instance.getCalculation_instance_sectionList()) {

				// Reuse the dependency section already built for this instance
				Calculation_DependencySection calculation_dependencySection = calculation_instance_section.getDependency(instance);
				if (calculation_dependencySection!=null) {
					
					// No point iterating through everything - just look at the FieldIDs only
					if (addValueToDependency(fieldID, sValue, calculation_dependencySection.getDependencyView())) {
						continue;
					} else {
						Calculation_DependencyView calculation_dependencyView = calculation_dependencySection.getLinkedView();
						if (calculation_dependencyView!=null) {
							addValueToDependency(fieldID, sValue, calculation_dependencyView);
						}
						continue;
					}						
				}

				// No section exists yet: find the template section with the same section string
				// and build a new section from it.
				List<Calculation_Instance_Section> calculation_sectionList_Template = calculation_Field.getCalculation_sectionList_Template();
				for (Calculation_Instance_Section calculation_Instance_Section_Template : calculation_sectionList_Template) {

					String sectionString_Template = calculation_Instance_Section_Template.getSectionString();
					String sectionString_Instance = calculation_instance_section.getSectionString();

					if (sectionString_Template.equals(sectionString_Instance)) {

						Calculation_DependencySection calculation_dependencySection_Template = calculation_Instance_Section_Template.getDependencySection_Template();
						if (calculation_dependencySection_Template!=null) {

							calculation_dependencySection = new Calculation_DependencySection(calculation_dependencySection_Template);

							if (addValueToDependency(fieldID, sValue, calculation_dependencySection.getDependencyView())) {
								// The new section is stored only when the field matched one of its
								// views, so fields that match nothing create no sections.
								calculation_instance_section.putDependency(instance,calculation_dependencySection);
							} else {
								Calculation_DependencyView calculation_dependencyView = calculation_dependencySection.getLinkedView();
								if (calculation_dependencyView!=null) {
									// Look at the linked view as well
									if (addValueToDependency(fieldID, sValue, calculation_dependencyView))
										calculation_instance_section.putDependency(instance,calculation_dependencySection);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sets the value and returns true only when the view's descriptor has this exact field id; a
	 * view with no descriptor returns false.
	 */
	private static boolean addValueToDependency(String fieldID,String sValue,
			Calculation_DependencyView calculation_dependencyView) {
		
		FieldDescriptor fieldDescriptor = calculation_dependencyView.getDependencyDescriptor();
		if (fieldDescriptor==null)
			return false;
		
		if (fieldID.equals(fieldDescriptor.getFieldId())) {
			calculation_dependencyView.setDependencyValue(sValue);
			return true;
		}
		
		return false;
	}
}
