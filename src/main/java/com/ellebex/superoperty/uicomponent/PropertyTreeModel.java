/*
 * Builds a fixed tree from a flat list of slash-separated property names, either for base
 * properties or for the properties of one domain. Each public constructor supplies a lazy iterator
 * that filters meta properties through the authorization adapter. The private constructor drains
 * that iterator, creates a property-less folder node for every name prefix that ends before a
 * slash, links each node to its parent by path and sorts the children. The model ignores listeners
 * and never reports changes, so the tree reflects the container only as it was at construction.
 */
package com.ellebex.superoperty.uicomponent;

import com.ellebex.superoperty.InheritanceType;
import com.ellebex.superoperty.MetaProperty;
import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.SuperopertyContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.wings.SIcon;
import org.wings.SResourceIcon;

public class PropertyTreeModel implements TreeModel
{
    private static final Log LOG = LogFactory.getLog(PropertyTreeModel.class);

    private static final String RES_PATH = "com/ellebex/superoperty/uicomponent";
    private static final SIcon ROOT_ICON = new SResourceIcon(RES_PATH + "/icons/contents.gif");

    /**
     * Root with path "/", display name "Properties" and its own icon. Every other node hangs below
     * it.
     */
    private final Node _rootNode;

    public PropertyTreeModel(final SuperopertyContainer container, AuthorizationAdapter auth)
    {
        // hasNext advances the meta iterator and stores the match in _nextMeta, while next only
        // reads it. Each next call must therefore follow exactly one hasNext call, as in the
        // private constructor; a second hasNext in a row would skip a property.
        this(new Iterator<Node>()
        {
            final Iterator<MetaProperty> _baseIt = container.getMetaProperties().iterator();

            MetaProperty _nextMeta;

            @Override
            public boolean hasNext()
            {
                while (_baseIt.hasNext())
                {
                    _nextMeta = _baseIt.next();
                    String path = _nextMeta.getName();
                    // Properties the adapter refuses are skipped without a log entry.
                    if (auth.mayViewBaseProperty(path))
                    {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public Node next()
            {
                return new Node(_nextMeta.getName(), container.getBaseProperty(_nextMeta));
            }

            @Override
            public void remove()
            {
            }
        });
    }

    public PropertyTreeModel(final SuperopertyContainer container, final String domain, AuthorizationAdapter auth)
    {
        this(new Iterator<Node>()
        {
            final Iterator<MetaProperty> _baseIt = container.getMetaProperties().iterator();

            MetaProperty _nextMeta;

            @Override
            public boolean hasNext()
            {
                while (_baseIt.hasNext())
                {
                    _nextMeta = _baseIt.next();
                    String path = _nextMeta.getName();
                    // Final meta properties are left out of the domain tree before the adapter is
                    // asked.
                    if (_nextMeta.getInheritance() == InheritanceType.FINAL)
                    {
                        LOG.debug("[" + domain + "] ignoring final " + path);
                        continue;
                    }
                    if (auth.mayViewDomainProperty(path, domain))
                    {
                        return true;
                    }
                    else
                    {
                        LOG.debug("[" + domain + "] may not view " + path);
                    }
                }
                return false;
            }

            @Override
            public Node next()
            {
                return new Node(_nextMeta.getName(), container.getDomainProperty(_nextMeta, domain));
            }

            @Override
            public void remove()
            {
            }
        });
    }

    /**
     * Nodes are keyed by their meta property's name, so a later node with the same name replaces
     * an earlier one. A RuntimeException while creating or reading one node is logged, that node
     * is dropped, and the loop goes on with the next one.
     */
    private PropertyTreeModel(Iterator<Node> nodes)
    {
        // collect all leaves of the tree
        SortedMap<String, Node> sortedNodes = new TreeMap<>();
        while (nodes.hasNext())
        {
            try
            {
                Node node = nodes.next();
                String name = node.getProperty().getMetaProperty().getName();
                // ignore properties starting with prefix /junit
                if (name.startsWith("/junit"))
                {
                    continue;
                }
                sortedNodes.put(name, node);
            }
            catch (RuntimeException e)
            {
                LOG.error("Fehler beim Erzeugen des PropertyTreeModels", e);
            }
        }

        // collect all missing inner nodes of the tree

        TreeMap<String, Node> missingNodes = new TreeMap<String, Node>();

        _rootNode = new Node("/", null, "Properties", ROOT_ICON);
        missingNodes.put("/", _rootNode);
        for (String key : sortedNodes.keySet())
        {
            String path = "";
            int index = 0;
            // The search starts at index+1, so a leading slash at index 0 never splits the name.
            // Example: "/a/b/c" yields "/a" and "/a/b", and each is added as a property-less node
            // only if no node has that path yet.
            while ((index = key.indexOf('/', index + 1)) > 0)
            {
                path = key.substring(0, index);
                if (sortedNodes.containsKey(path) || missingNodes.containsKey(path))
                {
                    // node exists already
                    continue;
                }
                // node does not exist yet
                missingNodes.put(path, new Node(path, null));
            }
        }

        // insert all missing nodes
        sortedNodes.putAll(missingNodes);

        // Example: "/a/b" gets parent "/a", and "/a" gets "/" because its only slash is at index
        // 0; a name without any slash also falls back to "/". The root "/" resolves to itself,
        // which setParent ignores.
        for (Node node : sortedNodes.values())
        {
            String path = node.getPath();
            String parentPath = "/";
            int lastSlash = path.lastIndexOf('/');
            if (lastSlash > 0)
            {
                parentPath = path.substring(0, lastSlash);
            }
            Node parent = sortedNodes.get(parentPath);
            node.setParent(parent);
        }
        // Sorting must wait until every node is linked, because the comparator ranks nodes by
        // child count.
        _rootNode.sortKids();
    }

    @Override
    public Object getRoot()
    {
        return _rootNode;
    }

    @Override
    public Object getChild(Object parent, int index)
    {
        // All arguments are expected to be Node instances of this model; any other object causes a
        // ClassCastException.
        return((Node) parent).getKid(index);
    }

    @Override
    public int getChildCount(Object parent)
    {
        return ((Node) parent).getKidCount();
    }

    @Override
    public boolean isLeaf(Object node)
    {
        return getChildCount(node) == 0;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue)
    {
        // tree node can never change
    }

    @Override
    public int getIndexOfChild(Object parent, Object child)
    {
        // Node does not override equals, so the lookup is by identity and returns -1 for a node
        // that is not a child of parent.
        return ((Node) parent).getKidIndex((Node) child);
    }

    @Override
    public void addTreeModelListener(TreeModelListener l)
    {
        // no support for listeners
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l)
    {
        // no support for listeners
    }

    /**
     * One tree entry: a slash path, a display name, an optional property and an optional icon. The
     * property is null for the root and for generated folders, and parent and children are only
     * filled in later by setParent.
     */
    public static class Node
    {
        private Node _parent;
        private final String _path;
        private final String _name;
        private final Property _property;
        private final List<Node> _kids;
        private final SIcon _icon;

        public Node(String path, Property prop)
        {
            this(path, prop, null);
        }

        public Node(String path, Property prop, final SIcon icon)
        {
            this(path, prop, null, icon);
        }

        public Node(String path, Property prop, String name, final SIcon icon)
        {
            _path = path;
            _icon = icon;
            _property = prop;
            _kids = new ArrayList<Node>();
            boolean startsWithSlash = _path.startsWith("/");
            int lastSlash = _path.lastIndexOf('/');
            // An explicit name wins. Otherwise the text after the last slash is used, so "/a/b"
            // gives "b", "/a" gives "a" and "x" gives "x".
            if (name != null)
            {
                _name = name;
            }
            else if (lastSlash <= 0)
            {
                _name = startsWithSlash ? _path.substring(1) : _path;
            }
            else
            {
                _name = _path.substring(lastSlash + 1);
            }
        }

        /**
         * Puts nodes with children ahead of childless ones and orders each group by path. For
         * example, leaf "/a" sorts after folder "/b".
         */
        private static class KidComparator implements Comparator<Node>
        {
            public static final Comparator<Node> INSTANCE = new KidComparator();

            @Override
            public int compare(Node na, Node nb)
            {
                int akids = na.getKidCount();
                int bkids = nb.getKidCount();
                if (akids == 0 && bkids > 0)
                    return 1;
                if (akids > 0 && bkids == 0)
                    return -1;
                return na.getPath().compareTo(nb.getPath());
            }
        }

        /**
         * Sorts the whole subtree recursively, using the child counts the nodes have at call time.
         */
        public void sortKids()
        {
            Collections.sort(_kids, KidComparator.INSTANCE);
            for (Node n: _kids)
            {
                n.sortKids();
            }
        }

        public String getPath()
        {
            return _path;
        }

        public SIcon getIcon()
        {
            return _icon;
        }

        public Node getParent()
        {
            return _parent;
        }

        /**
         * Also appends this node to the parent's children, so it must run only once per node, or
         * the node is listed twice.
         */
        public void setParent(Node parent)
        {
            if (parent == this)
            {
                // /-Fall
                return;
            }
            _parent = parent;
            if (_parent != null)
            {
                _parent.addKid(this);
            }
        }

        public Node getKid(int index)
        {
            return _kids.get(index);
        }

        public void addKid(Node kid)
        {
            _kids.add(kid);
        }

        public int getKidCount()
        {
            return _kids.size();
        }

        public int getKidIndex(Node kid)
        {
            return _kids.indexOf(kid);
        }

        public Property getProperty()
        {
            return _property;
        }

        public String getName()
        {
            return _name;
        }
    }
}
