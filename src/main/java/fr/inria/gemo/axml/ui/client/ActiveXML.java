package fr.inria.gemo.axml.ui.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FormHandler;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.FormSubmitCompleteEvent;
import com.google.gwt.user.client.ui.FormSubmitEvent;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.RichTextArea;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds every panel of the page into fixed div ids on the host page and keeps the registries
 * below so that Reload can refill all list boxes and clear every link.
 */
public class ActiveXML implements EntryPoint {
    
    /**
     * Holds the single in-progress list box.
     */
    private List progressList = new ArrayList();
    
    /**
     * Document boxes that each have a service call box stored in depMap.
     */
    private List lbDocDeplbScList = new ArrayList();

    /**
     * Maps a document list box to its service call list box.
     */
    private Map depMap = new HashMap();
                
    /**
     * Boxes filled with the documents not in process, strategy boxes included.
     */
    private List lbDocList = new ArrayList();
    
    /**
     * Maps a list box to the HTML element holding its view link.
     */
    private Map linkMap = new HashMap(); 
        
    /**
     * HTML elements that show the optimized-document link.
     */
    private Set resultSet = new HashSet();
        
    private RichTextArea errorsArea = new RichTextArea();
    
    /**
     * This is the entry point method.
     */
    public void onModuleLoad() {
        // add peerName to the page
        setPeerName();    
                
        // show errors
        createErrorsPanel();
        
        // set reload panel
        createReloadPanel();
        
        // set panel for activating sc's
        createActivateFormPanel();
                
        // set panel for evaluating node's
        createEvaluateNodeFormPanel();
                
        // set panel for evaluating document's
        createEvaluateFormPanel();
                
        // set panel for optimize-evaluate document's
        createOptimizeEvaluateFormPanel();
        
        // set panel for optimize document's
        createOptimizeFormPanel();
        
        // set panel in which are showed the documents being processed
        createInProgressFormPanel();
        
        // populate list boxes with data
        loadListBoxData();
                
        // create history panel
        setHistoryPanel();
    }
    
    /**
     * Links to view a document
     * @param panel - where the link is added
     * @param lbDoc - the listbox with the documents for which the link is set
     * @param addListener - if true, then it attaches the listener, else not. This happens in some cases, for e.g. when it is targeting a service call and not a document.
     */
    private void createViewDocLink(HorizontalPanel panel, ListBox lbDoc, boolean addListener) {
        // The HTML element is registered in linkMap under its list box so clearLinks can blank it
        // and the populate methods can find it later.
        HTML hp = new HTML();
        panel.add(hp);
        linkMap.put(lbDoc, hp);
        // When false, the caller attaches its own listener that updates this link.
        if (addListener)
            lbDoc.addChangeListener(new ListBoxChangeListener(hp));
    }
    
    /**
     * Button for reloading the panels
     */
    private void createReloadPanel() {
        HorizontalPanel hp = new HorizontalPanel();
        hp.add( new Button("Reload page", new ClickListener() {
            public void onClick(Widget sender) {
                // Errors and links are cleared before the reload, because the async callbacks
                // recreate links only for boxes that end up holding items.
                clearErrorsArea();
                clearLinks();
                reloadData();
            }
        }));
        RootPanel.get("div.Reload").add(hp);
    }
    
    /**
     * Create form panel for documents in process
     */
    private void createInProgressFormPanel() {        
        final List toValidateList = new ArrayList();
        // create form with get as submit method and the action associated to it
        final FormPanel form = new FormPanel();
        // Every form posts to the same "axml" action with GET and differs only in its field names.
        form.setAction("axml");
        form.setMethod(FormPanel.METHOD_GET);

        HorizontalPanel panel = new HorizontalPanel();
        panel.setSpacing(5);
        panel.setStyleName("gwt-HorizontalPanel");
        form.setWidget(panel);

        Label l = new Label("Documents in progress...");
        panel.add(l);

        ListBox lbDoc = new ListBox();
        String id = "lbProgress";
        lbDoc.setName(id);
        panel.add(lbDoc);        
        this.progressList.add(lbDoc);
        // Only the list box is validated, so Suspend is refused while no document is in progress.
        toValidateList.add(lbDoc);
        
        createViewDocLink(panel, lbDoc, true);
       
        TextBox tb = new TextBox();
        // This hidden field carries no value; its name, taken from the constant, is what tells the
        // shared "axml" action which operation the form requests.
        tb.setVisible(false);
        tb.setName(ActiveXMLClientConstants.TYPE_PROGRESS);
        panel.add(tb);

        panel.add(new Button("Suspend", new ClickListener() {
            public void onClick(Widget sender) {
                form.submit();
            }
        }));        

        form.addFormHandler(new AxmlFormHandler(toValidateList));

        RootPanel.get("div.Progress").add(form);
    }
    
    /**
     * Create form panel for service call activation
     */
    private void createActivateFormPanel() {        
        final List toValidateList = new ArrayList();
        // create form with get as submit method and the action associated to it
        final FormPanel form = new FormPanel();
        form.setAction("axml");
        form.setMethod(FormPanel.METHOD_GET);

        HorizontalPanel panel = new HorizontalPanel();
        panel.setSpacing(5);
        panel.setStyleName("gwt-HorizontalPanel");
        form.setWidget(panel);

        Label l = new Label("document");
        panel.add(l);

        ListBox lbDoc = new ListBox();
        String id = "lbDocActivate";
        lbDoc.setName(id);
        panel.add(lbDoc);        
        this.lbDocDeplbScList.add(lbDoc);
        toValidateList.add(lbDoc);
        
        // The false flag matters: the change listener added further down updates both the service
        // call box and this link, so passing true would add a second listener that fetches the
        // same link again.
        createViewDocLink(panel, lbDoc, false);
        
        l = new Label("service call");
        panel.add(l);

        ListBox lbSc = new ListBox();
        id = "lbScActivate";
        lbSc.setName(id);
        panel.add(lbSc);
        this.depMap.put(lbDoc, lbSc);
        toValidateList.add(lbSc);
        
        // add listener for choosing the service calls linked with selected document
        HTML link = null;
        // This lookup finds the link only because createViewDocLink has already registered lbDoc
        // in linkMap; if the two calls are swapped, link stays null and the view link is never
        // updated on change.
        if (this.linkMap.containsKey(lbDoc))        
            link = (HTML) linkMap.get(lbDoc);
        lbDoc.addChangeListener(new ListBoxChangeListener(lbSc, link));

        TextBox tb = new TextBox();
        tb.setVisible(false);
        tb.setName(ActiveXMLClientConstants.TYPE_ACTIVATE);
        panel.add(tb);

        panel.add(new Button("Submit", new ClickListener() {
            public void onClick(Widget sender) {
                form.submit();
            }
        }));        

        form.addFormHandler(new AxmlFormHandler(toValidateList));

        RootPanel.get("div.ActivateSc").add(form);
    }

    /**
     * Create form panel for node evaluation
     */
    private void createEvaluateNodeFormPanel() {        
        final List toValidateList = new ArrayList();        
        // create form with get as submit method and the action associated to it
        final FormPanel form = new FormPanel();
        form.setAction("axml");
        form.setMethod(FormPanel.METHOD_GET);

        HorizontalPanel panel = new HorizontalPanel();
        panel.setSpacing(5);
        panel.setStyleName("gwt-HorizontalPanel");
        form.setWidget(panel);

        Label l = new Label("document");
        panel.add(l);

        ListBox lbDoc = new ListBox();
        String id = "lbDocEvNode";
        lbDoc.setName(id);
        panel.add(lbDoc);        
        this.lbDocDeplbScList.add(lbDoc);        
        toValidateList.add(lbDoc);
        
        createViewDocLink(panel, lbDoc, false);
        
        l = new Label("service call");
        panel.add(l);

        ListBox lbSc = new ListBox();
        id = "lbScEvNode";
        lbSc.setName(id);
        panel.add(lbSc);
        this.depMap.put(lbDoc, lbSc);
        toValidateList.add(lbSc);
        
        // add listener for choosing the service calls linked with selected document
        HTML link = null;
        // As in the activation panel, the link is found only because createViewDocLink ran first
        // for this box.
        if (this.linkMap.containsKey(lbDoc))        
            link = (HTML) linkMap.get(lbDoc);
        lbDoc.addChangeListener(new ListBoxChangeListener(lbSc, link));        
        
        TextBox tb = new TextBox();
        tb.setVisible(false);
        tb.setName(ActiveXMLClientConstants.TYPE_EVALUATE_NODE);
        panel.add(tb);

        panel.add(new Button("Submit", new ClickListener() {
            public void onClick(Widget sender) {
                form.submit();
            }
        }));        

        form.addFormHandler(new AxmlFormHandler(toValidateList));

        RootPanel.get("div.EvaluateNode").add(form);
    }

    
    /**
     * Create form panel for document evaluation w/ root as entry point
     */
    private void createEvaluateFormPanel() {  
        final List toValidateList = new ArrayList();
        // create form with get as submit method and the action associated to it
        final FormPanel form = new FormPanel();
        form.setAction("axml");
        form.setMethod(FormPanel.METHOD_GET);

        HorizontalPanel panel = new HorizontalPanel();
        panel.setSpacing(5);
        panel.setStyleName("gwt-HorizontalPanel");
        form.setWidget(panel);

        Label l = new Label("document");
        panel.add(l);

        ListBox lbDoc = new ListBox();
        String id = "lbDocEv";
        lbDoc.setName(id);
        panel.add(lbDoc);        
        this.lbDocList.add(lbDoc);
        toValidateList.add(lbDoc);
        
        // This box has no dependent box, so the listener added here only refreshes the view link.
        createViewDocLink(panel, lbDoc, true);
        
        TextBox tb = new TextBox();
        tb.setVisible(false);
        tb.setName(ActiveXMLClientConstants.TYPE_EVALUATE);
        panel.add(tb);

        panel.add(new Button("Submit", new ClickListener() {
            public void onClick(Widget sender) {
                form.submit();
            }
        }));        

        form.addFormHandler(new AxmlFormHandler(toValidateList));

        RootPanel.get("div.Evaluate").add(form);
    }

    /**
     * Create form panel for document evaluation w/ root as entry point and with optimization
     */
    private void createOptimizeEvaluateFormPanel() {   
        final List toValidateList = new ArrayList();
        // create form with get as submit method and the action associated to it
        final FormPanel form = new FormPanel();
        form.setAction("axml");
        form.setMethod(FormPanel.METHOD_GET);

        HorizontalPanel panel = new HorizontalPanel();
        panel.setSpacing(5);
        panel.setStyleName("gwt-HorizontalPanel");
        form.setWidget(panel);

        Label l = new Label("document");
        panel.add(l);

        ListBox lbDoc = new ListBox();
        String id = "lbDocOpEv";
        lbDoc.setName(id);
        panel.add(lbDoc);        
        this.lbDocList.add(lbDoc);
        toValidateList.add(lbDoc);
        
        createViewDocLink(panel, lbDoc, true);
        
        l = new Label("strategy");
        panel.add(l);
        
        ListBox lbStr = new ListBox();
        id = "lbStrategyOpEv";
        lbStr.setName(id);
        panel.add(lbStr);
        // The strategy box is in lbDocList, so it is filled with the same document names as the
        // document box.
        this.lbDocList.add(lbStr);
        toValidateList.add(lbStr);
        
        // The strategy box gets its own view link, handled in the same way as the document box.
        createViewDocLink(panel, lbStr, true);
                
        l = new Label("plan");
        l.setVisible(false);
        panel.add(l);
        
        TextBox tbPlan = new TextBox();
        // The hidden plan field is always sent as "0"; it is not in toValidateList and is never
        // checked.
        tbPlan.setText("0");
        tbPlan.setName("tbPlanOpEv");
        tbPlan.setVisible(false);
        panel.add(tbPlan);
        
        TextBox tb = new TextBox();
        tb.setVisible(false);
        tb.setName(ActiveXMLClientConstants.TYPE_OPTIMIZE_EVALUATE);
        panel.add(tb);

        panel.add(new Button("Submit", new ClickListener() {
            public void onClick(Widget sender) {
                form.submit();
            }
        }));        

        // for displaying the link to the optimized document
        HTML hp = new HTML();
        panel.add(hp);
        // Kept in resultSet so that Reload can blank the optimized-document link.
        this.resultSet.add(hp);

        // The HTML element is passed so the completion handler can write the returned link into
        // it.
        form.addFormHandler(new AxmlFormHandler(toValidateList, hp));

        RootPanel.get("div.OptimizeEvaluate").add(form);
    }
    
    /**
     * Create form panel for document optimization
     */
    private void createOptimizeFormPanel() {    	
        final List toValidateList = new ArrayList();
    	// create form with get as submit method and the action associated to it
        final FormPanel form = new FormPanel();
        form.setAction("axml");
        form.setMethod(FormPanel.METHOD_GET);

        HorizontalPanel panel = new HorizontalPanel();
        panel.setSpacing(5);
        panel.setStyleName("gwt-HorizontalPanel");
        form.setWidget(panel);

        Label l = new Label("document");
        panel.add(l);

        ListBox lbDoc = new ListBox();
        String id = "lbDocOp";
        lbDoc.setName(id);
        panel.add(lbDoc);        
        this.lbDocList.add(lbDoc);
        toValidateList.add(lbDoc);
        
        createViewDocLink(panel, lbDoc, true);
        
        l = new Label("strategy");
        panel.add(l);
        
        ListBox lbStr = new ListBox();
        id = "lbStrategyOp";
        lbStr.setName(id);
        panel.add(lbStr);
        this.lbDocList.add(lbStr);
        toValidateList.add(lbStr);
        
        createViewDocLink(panel, lbStr, true);
        
        l = new Label("plan");
        l.setVisible(false);
        panel.add(l);
        
        TextBox tbPlan = new TextBox();
        tbPlan.setText("0");
        tbPlan.setName("tbPlanOp");
        tbPlan.setVisible(false);
        panel.add(tbPlan);
        
        TextBox tb = new TextBox();
        tb.setVisible(false);
        tb.setName(ActiveXMLClientConstants.TYPE_OPTIMIZE);
        panel.add(tb);

        panel.add(new Button("Submit", new ClickListener() {
            public void onClick(Widget sender) {
                form.submit();
            }
        }));        

        // for displaying the link to the optimized document
        HTML hp = new HTML();
        panel.add(hp);
        this.resultSet.add(hp);
        
        form.addFormHandler(new AxmlFormHandler(toValidateList, hp));

        RootPanel.get("div.Optimize").add(form);
    }  
     
    /**
     * Checks the inputs of the form
     * @param inputList - list of input fields
     * @return true if the inputs are not empty
     */
    private boolean isValid(List inputList) {
        for(Iterator iterator = inputList.iterator(); iterator.hasNext();) {
            Object w = iterator.next();
            if (w instanceof ListBox) {
                ListBox lb = (ListBox) w;
                // An empty list box fails validation, and so does a selected item whose value is
                // the empty string.
                if (lb.getItemCount() <= 0) {
                    return false;
                } else {
                    if (lb.getValue(lb.getSelectedIndex()).length() == 0)
                        return false;
                }
            }
            else if (w instanceof TextBox) {
                TextBox tb = (TextBox) w;
                if (tb.getText().length() == 0)
                    return false;
            }
            else 
                Window.alert("Validation not available");
        }
        return true;
    }
    
    /**
     * Reloads the page data
     */
    private void reloadData() {
        this.loadListBoxData();       
    }
    
    /**
     * Clears the links associated with a list box
     */
    private void clearLinks() {
        // for the view links
        Collection hpList = this.linkMap.values();
        for (Iterator iterator = hpList.iterator(); iterator.hasNext();) {
            HTML hp = (HTML) iterator.next();
            hp.setHTML("");
        }
        
        // for optimization results
        for (Iterator iterator = this.resultSet.iterator(); iterator.hasNext();) {
            HTML hp = (HTML) iterator.next();
            hp.setHTML("");
        }
    }
    
    /**
     * Loads the list boxes with data from the server
     */
    private void loadListBoxData() {
        // populate listbox with the documents being processed        
        populateInProgressDocuments((ListBox) this.progressList.get(0));
        
        // populate listboxes with the documents to which the service calls are targeted
        for (Iterator iterator = this.lbDocDeplbScList.iterator(); iterator.hasNext();) {            
            ListBox lb = (ListBox) iterator.next();
            populateDepDocsListBox(lb); 
        }        
        
        // populate listboxes with all documents
        for (Iterator iterator = this.lbDocList.iterator(); iterator.hasNext();) {            
            ListBox lb = (ListBox) iterator.next();
            populateDocumentsListBox(lb);
        }        
    }
    
    /**
     * Creates a panel for displaying the document activation history 
     */
    private void setHistoryPanel() { 
        final VerticalPanel mainPanel = new VerticalPanel();

        HorizontalPanel p = new HorizontalPanel();
        p.setSpacing(5);
        Label l = new Label("Activation history: ");
        p.add(l);
        
        l = new Label("Refresh rate (s)");
        p.add(l);
        
        final TextBox tb = new TextBox();
        tb.setName("tbRate");
        tb.setText("10");
        tb.setWidth("30");        
        p.add(tb);
        
        Button b = new Button("Clear history");
        p.add(b);
        mainPanel.add(p);
        
        HorizontalPanel panel = new HorizontalPanel();        
        final TextArea ta = new TextArea();
        ta.setName("tbHistory");
        ta.setCharacterWidth(100);
        ta.setVisibleLines(10);  
        // Shown until the first timer tick replaces it with the server status text.
        ta.setText("Loading ...");        
        panel.add(ta);
        
        /* Timer for populating docStatus list,
         repeated at the refresh rate given in tb
         */
        final Timer t = new Timer() {              
            public void run() {                       
                ActiveXMLAgent.getActiveXMLFacadeService().getDocumentsStatus(new AsyncCallback() {
                    public void onFailure(Throwable err) {
                        ActiveXMLAgent.logError("Error when a document is suspended", err);                        
                    }
                    
                    public void onSuccess(Object result) {
                        String s = (String)result;                        
                        ta.setText(s);
                    }
                });                                              
            }            
        };        
        // The box has just been set to "10", so the first schedule is 10 * 1000 = 10000 ms; the
        // first fetch happens only after one full period.
        t.scheduleRepeating(1000 * Integer.valueOf(tb.getText().trim()).intValue());
        
        // attach listener to changes in text field tb for changing the refresh rate
        tb.addChangeListener(new ChangeListener() {
            public void onChange(Widget sender) {
                String txt = tb.getText();           
                int val = 0;
                try {
                    // An entry that is not a positive number sets val and the box back to 10, as
                    // the timer takes no period of 0 ms or less.
                    val = Integer.valueOf(txt.trim());
                    if (val <= 0)
                        throw new NumberFormatException(txt);
                } catch (NumberFormatException e) {
                    val = 10;
                    Window.alert("Wrong value for refresh rate; set by default to 10");
                    tb.setText("10");
                }
                // Seconds become milliseconds, for example "5" gives 5000.
                int periodMillis = val * 1000;
                t.scheduleRepeating(periodMillis);                
            }
        });
        
        // add listener to clear button to clear the documents status list        
        b.addClickListener(new ClickListener() {
            public void onClick(Widget sender) {
                 ActiveXMLAgent.getActiveXMLFacadeService().clearDocumentsStatus(new AsyncCallback() {
                     public void onFailure(Throwable err) {
                         ActiveXMLAgent.logError("Error when history is reset", err);                        
                     }
                     
                     public void onSuccess(Object result) {                         
                         // The area shows the placeholder until the next timer tick fetches the
                         // emptied status.
                         ta.setText("Loading...");
                     }
                 });
            }
        });
        
        mainPanel.add(panel);
        
        RootPanel.get("div.History").add(mainPanel);
    }
    
    /** 
     * Populates the peer name panel through a call to the server.
     */      
    private void setPeerName() {
        ActiveXMLAgent.getActiveXMLFacadeService().getPeerName(new AsyncCallback() { 
            public void onFailure(Throwable err) {
                ActiveXMLAgent.logError("Failed to get peer name", err);
            }

            public void onSuccess(Object result) {                                
                // Two separate labels are needed because a GWT widget has one parent, and adding
                // the same label to a second panel would move it.
                Label lPeerName = new Label();
                lPeerName.setText((String)result);
                RootPanel.get("lPeerName").add(lPeerName);  
                
                lPeerName = new Label();
                lPeerName.setText((String)result);
                RootPanel.get("lPeerName1").add(lPeerName);
            }    
        });
    }
    
    /**
     * Populates a {@link ListBox} with the list of documents in process
     * @param lbDoc - ListBox to be populated
     */
    private void populateInProgressDocuments(final ListBox lbDoc) {
        // populate list box with the documents being processed
        ActiveXMLAgent.getActiveXMLFacadeService().getPathsToManagedDocuments(new AsyncCallback() {
            public void onFailure(Throwable err) {
                ActiveXMLAgent.logError("Error: getPathsToManagedDocuments", err);                
            }

            public void onSuccess(Object result) {
                // Clearing first keeps a reload from appending duplicates.
                lbDoc.clear();
                List docNames = (List)result;
                for (Iterator iterator = docNames.iterator(); iterator.hasNext();) {                    
                    String docName = (String) iterator.next();                 
                    lbDoc.addItem(docName, docName);
                    // create a link for viewing the selected document's content
                    if (linkMap.containsKey(lbDoc) && docName.equals(lbDoc.getItemText(lbDoc.getSelectedIndex())))
                        setViewDocLink(docName, (HTML) linkMap.get(lbDoc));
                }
            }
        });
    }
    
    /**
     * Populates a {@link ListBox} with the list of documents that are not in process; it is called for selection of docs for evaluation/optimization
     * @param lbDoc - ListBox to be populated
     */
    private void populateDocumentsListBox(final ListBox lbDoc) {
        ActiveXMLAgent.getRepositoryFacadeService().getNotManagedDocumentNames(new AsyncCallback() {
            public void onFailure(Throwable err) {
                ActiveXMLAgent.logError("Error when documents were loaded", err);                
            }
            
            public void onSuccess(Object result) {
                lbDoc.clear();
                List docNames = (List)result;
                for (Iterator iterator = docNames.iterator(); iterator.hasNext();) {                    
                    String docName = (String) iterator.next();                 
                    lbDoc.addItem(docName, docName);
                }                                  
                
                // create a link for viewing the document content
                if (lbDoc.getItemCount() > 0) {
                    String docName = lbDoc.getItemText( lbDoc.getSelectedIndex());                                        
                    if (linkMap.containsKey(lbDoc))
                        setViewDocLink(docName, (HTML) linkMap.get(lbDoc));
                }
            }
        });        
    }
        
    /**
     * Populates a {@link ListBox} with the list of documents to which the service calls are targeted. This method is used for selecting a service call for activation or node evaluation
     * @param lbDoc - ListBox to be populated
     */
    private void populateDepDocsListBox(final ListBox lbDoc) {
        ActiveXMLAgent.getRepositoryFacadeService().getNotManagedDocumentNames(new AsyncCallback() {
            public void onFailure(Throwable err) {
                ActiveXMLAgent.logError("Error when documents were loaded", err);                
            }
            
            public void onSuccess(Object result) {
                lbDoc.clear();
                List docNames = (List)result;
                for (Iterator iterator = docNames.iterator(); iterator.hasNext();) {                    
                    String docName = (String) iterator.next();                 
                    lbDoc.addItem(docName, docName);
                }                                  
                
                // When the server returns no documents, the dependent service call box is left
                // untouched and keeps its previous entries.
                if (lbDoc.getItemCount() > 0) {
                    String docName = lbDoc.getItemText(lbDoc.getSelectedIndex());
                    // set the link for viewing the document content
                    if (linkMap.containsKey(lbDoc))
                        setViewDocLink(docName, (HTML) linkMap.get(lbDoc));
                    // get the service calls depending from the selected document
                    populateScListBox(docName, (ListBox) depMap.get(lbDoc));                    
                }
            }
        });
    }
    
    /**
     * Gets the service calls in a document and populates a ListBox with them
     * @param docName - document to which the service calls are targeted
     * @param lbSc - ListBox to be populated with received service call IDs
     */
    private void populateScListBox(String docName, final ListBox lbSc) {        
        ActiveXMLAgent.getRepositoryFacadeService().getServiceCallIds(docName, new AsyncCallback() { 
            public void onFailure(Throwable err) {
                ActiveXMLAgent.logError("Error when scs were loaded", err);                
            }

            public void onSuccess(Object result) {
                lbSc.clear();
                List scNames = (List)result;
                for (Iterator iterator = scNames.iterator(); iterator.hasNext();) {                    
                    String scName = (String) iterator.next();                 
                    lbSc.addItem(scName, scName);
                }
            }
        });
    }
    
    /**
     * Listener for set service calls when we change the document
     */
    private class ListBoxChangeListener implements ChangeListener {        
        // needed to populate the choosing SC's for current document
        ListBox lbSc = null;
        // needed to set link of "click to load" on current document
        HTML link = null;
        
        public  ListBoxChangeListener(ListBox lbSc) {            
            this.lbSc = lbSc;
        }
        
        // for activation or evaluation node
        public ListBoxChangeListener(ListBox lbSc, HTML link) {
            this.lbSc = lbSc;
            this.link = link;
        }
        
        // for documents in progress/evaluation/optimization
        public ListBoxChangeListener(HTML link) {            
            this.link = link;
        }
        
        public void onChange(Widget listBox) {
            // The item text is used as the document name; every populate method adds items with
            // text equal to value.
            String docName = ((ListBox)listBox).getItemText( ((ListBox)listBox).getSelectedIndex());                                        
            if (this.lbSc != null) {
                populateScListBox(docName, this.lbSc);
            }
            if (this.link != null) {
                setViewDocLink(docName, this.link);
            }
        }
    }
    
    /**
     * Handle the submission of any Form Panel in ActiveXML 
     */
    private class AxmlFormHandler implements FormHandler {
        List toValidateList = null;
        HTML hp = null;
                
        public AxmlFormHandler(List toValidateList) {
            this.toValidateList = toValidateList;
        }
        
        public AxmlFormHandler(List toValidateList, HTML hp) {
            this.toValidateList = toValidateList;
            this.hp = hp;
        }
        
        public void onSubmit(FormSubmitEvent event) {
            if (!ActiveXML.this.isValid(toValidateList)) {
                Window.alert("The inputs must not be empty");
                // Cancelling stops the browser request, so nothing is sent while any checked input
                // is empty.
                event.setCancelled(true);
            }
        }
        
        public void onSubmitComplete(FormSubmitCompleteEvent event) {                        
            // Any response containing "exception" anywhere is treated as an error, and the whole
            // response is shown as HTML in the errors area.
            if (event.getResults().indexOf("exception") != -1) {                
                setErrorsMessage(event.getResults());
            } else {
                if (this.hp != null) {
                    // The response body comes back as HTML markup, so it is loaded into a
                    // throwaway RichTextArea and read back with getText to get the bare URL text.
                    RichTextArea rta = new RichTextArea();
                    rta.setHTML(event.getResults());                    
                    String url = rta.getText();     
                    // put the result from the action URL to the previous HTML element
                    this.hp.setHTML("<a href='" + escapeAttribute(ActiveXMLClientConstants.URL_EXIST + url) + "' target='_new'>Optimized document</a>");
                }
            }
            // Lists are reloaded after every submission, whether it failed or succeeded, so list
            // boxes and links reflect the server state afterwards.
            ActiveXML.this.reloadData();
        }   
    }
    
    /**
     * Create panel in which errors are shown
     */
    private void createErrorsPanel() {
        HorizontalPanel panel = new HorizontalPanel();
        // The area stays hidden until setErrorsMessage shows it, and clearErrorsArea hides it
        // again.
        this.errorsArea.setVisible(false);
        this.errorsArea.setSize("800", "200");
        panel.add(this.errorsArea);

        RootPanel.get("div.Errors").add(panel);
    }
    
    /**
     * Clear the errors panel 
     */
    private void clearErrorsArea() {
        this.errorsArea.setText("");        
        this.errorsArea.setVisible(false);        
    }
    
    /**
     * Set the message
     */
    private void setErrorsMessage(String text) {        
        this.errorsArea.setHTML(text);
        this.errorsArea.setVisible(true);
    }
       
    /**
     * Set a link for view the document content
     * @param docName
     */
    private void setViewDocLink(final String docName, final HTML html) {
        ActiveXMLAgent.getActiveXMLFacadeService().getCollectionPath(new AsyncCallback() {       
            public void onFailure(Throwable err) {
                ActiveXMLAgent.logError("Error when getCollectionPath is called", err);
            }

            public void onSuccess(Object result) {                
                // The collection path and document name are joined with no separator added, then
                // escaped as a whole so that quotes in either one cannot end the single-quoted
                // href.
                String link = "<a href='" + escapeAttribute(ActiveXMLClientConstants.URL_EXIST + (String) result + docName) + "'" + " target='_new' title='View document'><img src='images/load_ico.gif'/></a>";
                html.setHTML(link);
            }
        });
    }

    /**
     * Escapes a value for use inside a quoted HTML attribute
     * @param value - the text to escape
     * @return the escaped text
     */
    private static String escapeAttribute(String value) {
        // Null yields an empty string rather than the text "null".
        if (value == null)
            return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Each of the five characters that can end or break a quoted attribute is replaced by
            // its entity, for example "a'b&c" becomes "a&#39;b&amp;c".
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
