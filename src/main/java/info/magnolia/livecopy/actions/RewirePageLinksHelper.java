/*
 * Rewrites links stored on a live-copy page so that they point at nodes inside the copy's own site
 * rather than at the master site. rewritePageLinks resolves the master page, collects the page's
 * child nodes of the listed types, and hands each to rewriteLinksForNode. That method reads the
 * node's dialog fields and sends each field to a handler for link, rich text, multi-value,
 * composite or switchable definitions. The composite and switchable handlers call one another
 * recursively for nested definitions. Each handler maps a stored identifier to the matching copy
 * node through LiveCopyUtils.getReferencedLiveCopyNode and may call protectProperty, which depends
 * on the injected action definition.
 */
package info.magnolia.livecopy.actions;

import com.google.common.collect.Lists;

import info.magnolia.i18nsystem.I18nizer;
import info.magnolia.jcr.util.NodeTypes;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.livecopy.jcr.LiveCopyUtils;
import info.magnolia.livecopy.jcr.predicate.MultiNodeTypePredicate;
import info.magnolia.livecopy.rendering.ComponentDefinitionHelper;
import info.magnolia.module.site.Site;
import info.magnolia.module.site.SiteManager;
import info.magnolia.rendering.template.AreaDefinition;
import info.magnolia.rendering.template.TemplateDefinition;
import info.magnolia.rendering.template.registry.TemplateDefinitionRegistry;
import info.magnolia.ui.dialog.definition.FormDialogDefinition;
import info.magnolia.ui.dialog.registry.DialogDefinitionRegistry;
import info.magnolia.ui.form.field.definition.CompositeFieldDefinition;
import info.magnolia.ui.form.field.definition.ConfiguredFieldDefinition;
import info.magnolia.ui.form.field.definition.FieldDefinition;
import info.magnolia.ui.form.field.definition.LinkFieldDefinition;
import info.magnolia.ui.form.field.definition.MultiValueFieldDefinition;
import info.magnolia.ui.form.field.definition.RichTextFieldDefinition;
import info.magnolia.ui.form.field.definition.SwitchableFieldDefinition;
import info.magnolia.ui.form.field.transformer.multi.MultiValueSubChildrenNodePropertiesTransformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.RepositoryException;
import javax.jcr.Value;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper to rewrite LinkFields.
 */
public class RewirePageLinksHelper {

    private static final Logger log = LoggerFactory.getLogger(RewirePageLinksHelper.class);

    /**
     * Node types handed to MultiNodeTypePredicate when the page's children are collected;
     * getDialogDefinition can only resolve dialogs for component, area and page nodes.
     */
    private final String[] nodeTypesToConsider = new String[] { "mgnl:component", "mgnl:area" };

    private final SiteManager siteManager;

    private final TemplateDefinitionRegistry templateDefinitionRegistry;

    private final DialogDefinitionRegistry dialogDefinitionRegistry;

    /**
     * Used in getDialogDefinition to decorate the dialog definition before its tabs and fields are
     * read.
     */
    private final I18nizer i18nizer;

    /**
     * Supplies the protectFieldAfterRewireAction flag that decides whether protectProperty marks
     * rewritten fields at all.
     */
    private final RewirePageLinksActionDefinition definition;

    @Inject
    public RewirePageLinksHelper(final SiteManager siteManager, final RewirePageLinksActionDefinition definition, final TemplateDefinitionRegistry templateDefinitionRegistry,
            final DialogDefinitionRegistry dialogDefinitionRegistry, final I18nizer i18nizer) {
        this.siteManager = siteManager;
        this.definition = definition;
        this.templateDefinitionRegistry = templateDefinitionRegistry;
        this.dialogDefinitionRegistry = dialogDefinitionRegistry;
        this.i18nizer = i18nizer;
    }

    /**
     * Rewrite page links of all children of the given node.
     */
    public void rewritePageLinks(Node slavePageNode) throws Exception {
        // Every exception inside the try block, including the RuntimeException from
        // getComponentDialogFields, is caught and logged below, so callers never see a failure
        // from this method.
        log.debug("rewritePageLinks on {}", slavePageNode);
        try {
            // When no master node is found, nothing is rewritten.
            Node masterNode = LiveCopyUtils.getMasterNode(slavePageNode);
            if (masterNode != null) {
                // The assigned site's i18n locales later decide which localized property names are
                // tried for each field.
                Site masterSiteDefinition = siteManager.getAssignedSite(masterNode);

                // collect all children
                Iterable<Node> slaveChildContentNodes = LiveCopyUtils.collectAllChildren(new ArrayList<>(), slavePageNode, new MultiNodeTypePredicate(nodeTypesToConsider, true));
                // The nodes are processed one after another; the first exception stops the loop,
                // so any node after it stays unchanged.
                for (Node slaveContentNode : slaveChildContentNodes) {
                    rewriteLinksForNode(slaveContentNode, masterSiteDefinition);
                }
            }
        } catch (Exception e) {
            log.error("Error rewriting links on " + slavePageNode, e);
        }
        // leave the nodes as they are.
    }

    protected void rewriteLinksForNode(Node slaveContentNode, Site masterSiteDefinition) throws Exception {
        List<FieldDefinition> componentDialogFields = getComponentDialogFields(slaveContentNode);
        for (FieldDefinition field : componentDialogFields) {
            // The locale list is rebuilt for each field. It holds the site locales plus the empty
            // Locale, so the unsuffixed property is tried too. With site locales en and de, a link
            // field named "link" is tried as link_en, link_de and link.
            Collection<Locale> locales = masterSiteDefinition.getI18n().getLocales();
            Locale defaultLocale = new Locale("");
            List<Locale> localeCollection = Lists.newArrayList(locales);
            localeCollection.add(defaultLocale);
            // Field kinds are matched by a substring of the fully qualified class name, not by
            // instanceof, and the checks are independent, so more than one handler can run for the
            // same field.
            final String fieldClassName = field.getClass().getName();
            for (Locale locale : localeCollection) {

                if (fieldClassName.contains(LinkFieldDefinition.class.getName())) {
                    rewriteLinkField(slaveContentNode, field.getName(), locale);
                }

                // form with richtextfield
                if (fieldClassName.contains(RichTextFieldDefinition.class.getName())) {
                    handleRichTextField(slaveContentNode, field.getName(), locale);
                }

                // MultiValueFieldsDefinitions can try to rewire
                // 1. Pure linkfields
                // 2. Composite(link + textarea), the textarea will not be checked
                if (fieldClassName.contains(MultiValueFieldDefinition.class.getName())) {
                    // The multi-value handler takes no locale, so it runs once per entry in the
                    // locale list on the same unsuffixed property; with two site locales it runs
                    // three times.
                    handleMultiValueField(slaveContentNode, (MultiValueFieldDefinition) field);
                }

                if (fieldClassName.contains(CompositeFieldDefinition.class.getName())) {
                    handleCompositeField(slaveContentNode, (CompositeFieldDefinition) field, locale);
                }

                // guess we could get switchable field in a switchable field
                if (fieldClassName.contains(SwitchableFieldDefinition.class.getName())) {
                    handleSwitchableField(slaveContentNode, (SwitchableFieldDefinition) field, locale);
                }
            }
        }
    }

    /**
     * Child property names are the switchable field's name joined directly to the child's name
     * with no separator, e.g. "link" and "internal" give "linkinternal". The link and rich text
     * handlers then add the locale suffix.
     */
    protected void handleSwitchableField(Node slaveContentNode, SwitchableFieldDefinition switchableFieldDef, Locale locale) throws Exception {
        List<ConfiguredFieldDefinition> fields = switchableFieldDef.getFields();
        for (ConfiguredFieldDefinition configuredFieldDefinition : fields) {
            final String configuredFieldClassName = configuredFieldDefinition.getClass().getName();
            if (configuredFieldClassName.contains(LinkFieldDefinition.class.getName())) {
                rewriteLinkField(slaveContentNode, switchableFieldDef.getName() + configuredFieldDefinition.getName(), locale);
            }

            // form with richtextfield
            if (configuredFieldClassName.contains(RichTextFieldDefinition.class.getName())) {
                handleRichTextField(slaveContentNode, switchableFieldDef.getName() + configuredFieldDefinition.getName(), locale);
            }

            // MultiValueFieldsDefinitions can try to rewire
            // 1. Pure linkfields
            // 2. Composite(link + textarea, textarea will not be checked as it does not change
            if (configuredFieldClassName.contains(MultiValueFieldDefinition.class.getName())) {
                handleMultiValueField(slaveContentNode, (MultiValueFieldDefinition) configuredFieldDefinition);
            }

            if (configuredFieldClassName.contains(CompositeFieldDefinition.class.getName())) {
                handleCompositeField(slaveContentNode, (CompositeFieldDefinition) configuredFieldDefinition, locale);
            }

            // guess we could get switchable field in a switchable field
            if (configuredFieldClassName.contains(SwitchableFieldDefinition.class.getName())) {
                // Recursion follows nested switchable definitions, but the nested call builds
                // names from the inner definition's name only, without this field's prefix.
                handleSwitchableField(slaveContentNode, (SwitchableFieldDefinition) configuredFieldDefinition, locale);
            }

        }
    }

    /**
     * Works the same way as handleSwitchableField: child property names are this field's name
     * concatenated with the child's name, and nested composite or switchable definitions are
     * handled recursively under their own names.
     */
    protected void handleCompositeField(final Node slaveContentNode, final CompositeFieldDefinition compositeFieldDef, final Locale locale) throws Exception {
        List<ConfiguredFieldDefinition> fields = compositeFieldDef.getFields();

        for (ConfiguredFieldDefinition configuredFieldDefinition : fields) {

            if (configuredFieldDefinition.getClass().getName().contains(LinkFieldDefinition.class.getName())) {
                rewriteLinkField(slaveContentNode, compositeFieldDef.getName() + configuredFieldDefinition.getName(), locale);
            }

            // form with richtextfield
            if (configuredFieldDefinition.getClass().getName().contains(RichTextFieldDefinition.class.getName())) {
                handleRichTextField(slaveContentNode, compositeFieldDef.getName() + configuredFieldDefinition.getName(), locale);
            }

            // MultiValueFieldsDefinitions can try to rewire
            // 1. Pure linkfields
            // 2. Composite(link + textarea, textarea will not be checked as it does not change
            if (configuredFieldDefinition.getClass().getName().contains(MultiValueFieldDefinition.class.getName())) {
                handleMultiValueField(slaveContentNode, (MultiValueFieldDefinition) configuredFieldDefinition);
            }

            if (configuredFieldDefinition.getClass().getName().contains(CompositeFieldDefinition.class.getName())) {
                handleCompositeField(slaveContentNode, (CompositeFieldDefinition) configuredFieldDefinition, locale);
            }

            // guess we could get switchable field in a switchable field
            if (configuredFieldDefinition.getClass().getName().contains(SwitchableFieldDefinition.class.getName())) {
                handleSwitchableField(slaveContentNode, (SwitchableFieldDefinition) configuredFieldDefinition, locale);
            }
        }
    }

    /**
     * Only link targets in the "website" workspace are rewritten. A plain link sub-field rewrites
     * the multi-valued property named after the field. A composite sub-field uses only its first
     * LinkFieldDefinition, and only when the transformer stores entries as sub-child nodes.
     */
    protected void handleMultiValueField(final Node slaveContentNode, final MultiValueFieldDefinition fieldDef) throws RepositoryException {
        final ConfiguredFieldDefinition field = fieldDef.getField();

        // Pure LinkField
        if (field instanceof LinkFieldDefinition) {
            if (((LinkFieldDefinition) field).getTargetWorkspace().equals("website")) {
                handleMultiValueLinkField(slaveContentNode, fieldDef.getName());
            }
        }
        // Composite(link + textarea)
        if (field instanceof CompositeFieldDefinition) {
            Optional<ConfiguredFieldDefinition> linkField = ((CompositeFieldDefinition) field).getFields().stream().filter(LinkFieldDefinition.class::isInstance).findFirst();
            if (linkField.isPresent() && ((LinkFieldDefinition) linkField.get()).getTargetWorkspace().equals("website") && MultiValueSubChildrenNodePropertiesTransformer.class.isAssignableFrom(
                    fieldDef.getTransformerClass())) {
                handleMultiValueCompositeLinkField(slaveContentNode, fieldDef.getName(), (LinkFieldDefinition) linkField.get());
            } else if (!linkField.isPresent()) {
                log.warn("Nothing to rewire. Detected a non Linkfield configuration in a multivalue field. FieldName: {} Component path: {}", fieldDef.getName(), slaveContentNode.getPath());
            }
        }
    }


    /**
     * Entries are expected under a child node named after the multi-value field, each entry
     * holding the link sub-field's property. This method neither saves the session nor calls
     * protectProperty, so its changes persist only when a later save on the same session happens.
     */
    protected void handleMultiValueCompositeLinkField(final Node slaveContentNode, final String childRootName, final LinkFieldDefinition field) throws RepositoryException {

        if (slaveContentNode.hasNode(childRootName)) {

            final Node siteRoot = LiveCopyUtils.getSiteRoot(slaveContentNode);
            final Node linkRootNode = slaveContentNode.getNode(childRootName);

            for (Node linkNode : NodeUtil.collectAllChildren(linkRootNode)) {

                if (linkNode.hasProperty(field.getName())) {
                    final Property linkValue = linkNode.getProperty(field.getName());
                    // An identifier that no node in the session has makes getNodeByIdentifier
                    // throw. Nothing here catches it, so it reaches rewritePageLinks and stops the
                    // remaining nodes.
                    final Node linkedNode = slaveContentNode.getSession().getNodeByIdentifier(linkValue.getString());
                    final Node referencedLiveCopyNode = LiveCopyUtils.getReferencedLiveCopyNode(siteRoot.getPath(), linkedNode);

                    // Entries with no matching copy node keep their old identifier.
                    if (referencedLiveCopyNode != null) {
                        // set the new link to the property
                        linkNode.setProperty(field.getName(), referencedLiveCopyNode.getIdentifier());
                    }
                }
            }
        }
    }

    /**
     * Builds a replacement array with the same order and length as the stored values. Each value
     * is swapped for the copy node's identifier when one exists; otherwise it is kept, including
     * when lookup throws. For example, [a, b] where a maps to a2 and b is unknown becomes [a2, b].
     */
    protected void handleMultiValueLinkField(final Node slaveContentNode, final String fieldName) throws RepositoryException {
        if (!slaveContentNode.hasProperty(fieldName)) {
            return;
        }

        final Property linksProperty = slaveContentNode.getProperty(fieldName);
        final Value[] links = linksProperty.getValues();
        final Node siteRoot = LiveCopyUtils.getSiteRoot(slaveContentNode);
        final ArrayList<String> newLinks = new ArrayList<>();

        // loop over the multistrings and get the node
        for (final Value linkValue : links) {
            try {
                final Node linkedNode = slaveContentNode.getSession().getNodeByIdentifier(linkValue.getString());
                final Node referencedLiveCopyNode = LiveCopyUtils.getReferencedLiveCopyNode(siteRoot.getPath(), linkedNode);

                if (referencedLiveCopyNode != null) {
                    newLinks.add(referencedLiveCopyNode.getIdentifier());
                } else {
                    newLinks.add(linkValue.getString());
                }

            } catch (Exception ex) {
                log.warn("Could not handle one link that was part of: {} field is located in: {} UUID was: {} Keeping the links as is.", fieldName, slaveContentNode.getPath(),
                        linkValue.getString());
                newLinks.add(linkValue.getString());
            }

        }

        // finally set the property
        linksProperty.setValue(newLinks.toArray(new String[0]));
        protectProperty(slaveContentNode, fieldName);
        linksProperty.getSession().save();
    }

    /**
     * Each link section found in the text is rewritten in turn. After each section the full text
     * is written back, the field is protected and the session is saved, so earlier successes
     * survive a later failure.
     */
    protected void handleRichTextField(Node slaveContentNode, String fieldName, Locale locale) throws RepositoryException {
        final String localizedFieldName = getLocalizedPropertyName(fieldName, locale);
        if (!slaveContentNode.hasProperty(localizedFieldName)) {
            return;
        }
        final Property property = slaveContentNode.getProperty(localizedFieldName);
        String richTextValue = property.getValue().getString();

        // get the full link sections and handle them one by one
        final List<String> fullRichTextLinks = getRichTextLinkSections(richTextValue);
        for (final String richTextContent : fullRichTextLinks) {

            try {
                // replace the values in the link section
                final String rewriteRichTextField = rewriteRichTextField(richTextContent, slaveContentNode);

                // set the modified rich text value in the property
                richTextValue = richTextValue.replace(richTextContent, rewriteRichTextField);
                property.setValue(richTextValue);

                // protectProperty receives the unlocalized field name, while the property that was
                // read and written uses the localized name.
                protectProperty(slaveContentNode, fieldName);
                slaveContentNode.getSession().save();
            } catch (Exception e) {
                log.debug("Richtextfield could not be rewritten: {}", slaveContentNode.getPath());
            }
        }
    }

    /**
     * Extracts the section's uuid and path, resolves the uuid in the "website" workspace, finds
     * the matching node under the slave's site root, and replaces both the uuid text and the path
     * text with the copy node's identifier and path. A null copy node raises a
     * NullPointerException at getIdentifier, which the caller catches.
     */
    protected String rewriteRichTextField(String richTextContent, Node slaveNode) throws RepositoryException {

        final String richTextLink = getRichTextLink(richTextContent);
        final String richTextLinkPath = getRichTextLinkPath(richTextContent);

        // replace the uuid
        final Node masterNode = NodeUtil.getNodeByIdentifier("website", richTextLink);
        final Node siteRoot = LiveCopyUtils.getSiteRoot(slaveNode);
        final Node referencedLiveCopyNode = LiveCopyUtils.getReferencedLiveCopyNode(siteRoot.getPath(), masterNode);

        richTextContent = richTextContent.replace(richTextLink, referencedLiveCopyNode.getIdentifier());

        // replace the path
        richTextContent = richTextContent.replace(richTextLinkPath, referencedLiveCopyNode.getPath());

        return richTextContent;
    }

    /**
     * The lazy group stops at the first "}}", so "path:{/a/b}}" yields "/a/b". The result of find
     * is ignored, so input without a match makes group throw IllegalStateException; sections from
     * getRichTextLinkSections always contain a match.
     */
    protected String getRichTextLinkPath(String richTextSection) {
        // get the path out of link section
        String regexPattern = "path:\\{(.*?)}}";
        Pattern pattern = Pattern.compile(regexPattern);
        Matcher matcher = pattern.matcher(richTextSection);
        matcher.find();
        return matcher.group(1);
    }

    protected String getRichTextLink(String richtextSection) {
        // match link section to perform replacements:
        // {link:{uuid:{uuid-value},repository:{repository-name},path:{path-uri}}
        // we explicitly do "uuid": otherwise the path netting might pick the plain uuid as-well
        String regexPattern = "\\{uuid:\\{(.*?)}";

        Pattern pattern = Pattern.compile(regexPattern);
        Matcher matcher = pattern.matcher(richtextSection);
        matcher.find();

        return matcher.group(1);
    }

    protected List<String> getRichTextLinkSections(String richtext) {
        // links are defined like this:
        // {link:{uuid:{uuid-value},repository:{repository-name},path:{path-uri}}
        List<String> richTextLinks = new ArrayList<>();

        // Each non-overlapping match is collected in text order, duplicates included. Only the
        // whole match is kept; the three groups are re-extracted later by the helper methods.
        String regexPattern = "\\{link:\\{uuid:\\{(.*?)},repository:\\{(.*?)},path:\\{(.*?)}}";

        Pattern pattern = Pattern.compile(regexPattern);
        Matcher matcher = pattern.matcher(richtext);

        while (matcher.find()) {
            String group = matcher.group();
            richTextLinks.add(group);
        }

        return richTextLinks;
    }

    /**
     * Reads the localized property as an identifier in the slave's session and replaces it with
     * the copy node's identifier when one exists under the slave's site root. Protection and the
     * save happen only when a replacement is made. Any RepositoryException, such as an unknown
     * identifier, ends the method quietly, but other exceptions propagate.
     */
    protected void rewriteLinkField(Node slaveContentNode, String fieldName, Locale locale) throws RepositoryException {
        final String localizedFieldName = getLocalizedPropertyName(fieldName, locale);
        if (!slaveContentNode.hasProperty(localizedFieldName)) {
            return;
        }
        final Property property = slaveContentNode.getProperty(localizedFieldName);

        try {
            Node masterNode = slaveContentNode.getSession().getNodeByIdentifier(property.getValue().getString());
            final Node siteRoot = LiveCopyUtils.getSiteRoot(slaveContentNode);
            Node referencedLiveCopyNodeById = LiveCopyUtils.getReferencedLiveCopyNode(siteRoot.getPath(), masterNode);

            if (referencedLiveCopyNodeById != null) {
                property.setValue(referencedLiveCopyNodeById.getIdentifier());
                protectProperty(slaveContentNode, fieldName);
                slaveContentNode.getSession().save();
            }
        } catch (RepositoryException e) {
            return;
        }
    }

    /**
     * When the action definition enables it, adds the field name once to the multi-valued
     * "propertiesToIgnore" property, creating that property if absent, and sets
     * "liveCopyReferenceDropped" to true on every call. Nothing is saved here; callers save the
     * session afterwards.
     */
    protected void protectProperty(Node slaveComponentNode, String fieldName) throws RepositoryException {
        if (definition.getProtectFieldAfterRewireAction()) {
            if (slaveComponentNode.hasProperty("propertiesToIgnore")) {
                Property ignoreProp = slaveComponentNode.getProperty("propertiesToIgnore");
                if (!hasPropertyValue(ignoreProp.getValues(), fieldName)) {
                    List<String> propertyValues = convertValuesToStringArray(ignoreProp.getValues());
                    propertyValues.add(fieldName);
                    ignoreProp.setValue(propertyValues.toArray(new String[propertyValues.size()]));
                }
            } else {
                slaveComponentNode.setProperty("propertiesToIgnore", new String[] { fieldName });
            }
            slaveComponentNode.setProperty("liveCopyReferenceDropped", true);

        }
    }

    /**
     * Reads each value with getString, keeping order, so that a field name can be appended before
     * writing back.
     */
    protected List<String> convertValuesToStringArray(Value[] valuesArray) throws RepositoryException {
        List<String> strings = new ArrayList<>();
        for (Value value : valuesArray) {
            strings.add(value.getString());
        }
        return strings;
    }

    /**
     * Compares by string value; returns false for an empty array.
     */
    protected boolean hasPropertyValue(Value[] values, String propValue) throws RepositoryException {
        for (Value value : values) {
            if (value.getString().equals(propValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects only the top-level fields of every tab, in tab order, skipping
     * "masterContentIdentifier"; nested fields are reached later through the composite and
     * switchable handlers. Returns an empty list when no dialog is found. A RepositoryException is
     * wrapped unchecked and caught in rewritePageLinks.
     */
    protected List<FieldDefinition> getComponentDialogFields(Node componentNode) {
        try {
            List<FieldDefinition> options = new ArrayList<>();

            FormDialogDefinition dialogDefinition = getDialogDefinition(componentNode);

            if (dialogDefinition == null) {
                return options;
            }

            dialogDefinition.getForm().getTabs().forEach(tab -> tab.getFields().forEach(field -> {
                if (!field.getName().equals("masterContentIdentifier")) {
                    options.add(field);
                }

            }));
            return options;
        } catch (RepositoryException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Get Dialog Definition. Dialog definition is needed for the component
     * and for faulty MTE area's.
     */
    protected FormDialogDefinition getDialogDefinition(Node componentNode) throws RepositoryException {
        String dialogId = null;
        // Component and page nodes take the dialog of their own template. Area nodes take the
        // dialog of the area definition, found by node name in the nearest page's template. Any
        // other node type leaves dialogId null and returns null.
        if (componentNode.getPrimaryNodeType().getName().equals("mgnl:component") || componentNode.getPrimaryNodeType().getName().equals("mgnl:page")) {
            // Check for component template's dialog
            String templateId = NodeTypes.Renderable.getTemplate(componentNode);
            dialogId = templateDefinitionRegistry.getProvider(templateId).get().getDialog();
        } else if (componentNode.getPrimaryNodeType().getName().equals("mgnl:area")) {
            // Check for component area's dialog (inherited from template definition)
            final Node slavePageNode = NodeUtil.getNearestAncestorOfType(componentNode, "mgnl:page");
            String templateId = NodeTypes.Renderable.getTemplate(slavePageNode);
            if (templateId == null) {
                return null;
            }
            final TemplateDefinition templateDefinition = templateDefinitionRegistry.getProvider(templateId).get();
            final Map<String, AreaDefinition> areas = templateDefinition.getAreas();
            final AreaDefinition areaDefinition = ComponentDefinitionHelper.getAreaByName(areas, componentNode.getName());
            if (areaDefinition == null) {
                return null;
            }
            dialogId = areaDefinition.getDialog();
        }
        if (dialogId == null) {
            return null;
        }
        // The registry result is decorated by the I18nizer and cast to FormDialogDefinition, so a
        // dialog of another definition type fails here with a ClassCastException.
        return (FormDialogDefinition) i18nizer.decorate(dialogDefinitionRegistry.getProvider(dialogId).get());
    }

    /**
     * Returns the expected full localized property name without "jcrLocalized" type information.
     * e.g. ExampleField_de_DE for Locale(de, DE)
     */
    private String getLocalizedPropertyName(String fieldName, Locale locale) {
        // The empty Locale added in rewriteLinksForNode takes the fallback branch and yields the
        // bare field name.
        if (!locale.toString().equals("")) {
            return fieldName + "_" + locale.toString();
        }
        return fieldName;
    }

    public RewirePageLinksActionDefinition getDefinition() {
        return definition;
    }

}
