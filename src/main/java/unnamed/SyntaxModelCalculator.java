/*
 * Builds the concrete syntax of a node as a flat list of tokens and child-node markers, once as
 * the node stands and once as it would look after a change, then diffs the two with
 * DifferenceMerger. Each entry method looks up the syntax element for the node's class through
 * ConcreteSyntaxMapper. It builds the original model with NoChange and the changed model with one
 * Change object. collectElements is the recursive walker shared by every model builder, and the
 * Change it carries decides which property values, list contents and condition outcomes it sees.
 * applyPropertyChange goes one step further and applies the difference to the node's text.
 */
package unnamed;

import com.github.javaparser.ast.Modifier;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.observer.ObservableProperty;
import com.github.javaparser.printer.Printable;
import com.github.javaparser.printer.concretesyntaxmodel.CsmConditional;
import com.github.javaparser.printer.concretesyntaxmodel.CsmElement;
import com.github.javaparser.printer.concretesyntaxmodel.CsmToken;
import com.github.javaparser.printer.lexicalpreservation.Difference;
import com.github.javaparser.printer.lexicalpreservation.DifferenceElement;
import com.github.javaparser.printer.lexicalpreservation.changes.Change;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

public class SyntaxModelCalculator {
   public List<DifferenceElement> removalDifference(ObservableProperty property, NodeList2 nodeList, int index) {
      // The list's owner is the node whose syntax is recomputed; index is the position of the
      // removed item.
      Node parent = (Node)nodeList.getOwnerNode();
      CsmElement element = (CsmElement)ConcreteSyntaxMapper.forClass(parent.getClass());
      ElementList original = this.calculateModel(element, parent);
      ElementList changed = this.removalModel(element, property, nodeList, index);
      return DifferenceMerger.diff(original, changed);
   }

   public List<DifferenceElement> replacementDifference(ObservableProperty property, NodeList2 nodeList, int index, Node node) {
      Node parent = (Node)nodeList.getOwnerNode();
      CsmElement element = (CsmElement)ConcreteSyntaxMapper.forClass(parent.getClass());
      ElementList original = this.calculateModel(element, parent);
      // The changed model comes from a ReplaceChange, built by insertionElements.
      ElementList changed = this.insertionElements(element, property, nodeList, index, node);
      return DifferenceMerger.diff(original, changed);
   }

   public List<DifferenceElement> insertionDifference(ObservableProperty property, NodeList2 nodeList, int index, Node node) {
      Node parent = (Node)nodeList.getOwnerNode();
      CsmElement element = (CsmElement)ConcreteSyntaxMapper.forClass(parent.getClass());
      ElementList original = this.calculateModel(element, parent);
      // Same flow as removal, with an InsertChange holding the index and the node.
      ElementList changed = this.insertionModel(element, property, nodeList, index, node);
      return DifferenceMerger.diff(original, changed);
   }

   public final ElementList insertionElements(CsmElement element, ObservableProperty property, NodeList2 pCollection, int index, Node node) {
      Node astNodes = pCollection.getOwnerNode();
      LinkedList elements = new LinkedList();
      // ReplaceChange holds the property, index and new node that the walk consults.
      this.collectElements(element, astNodes, elements, new ReplaceChange(property, index, node));
      return new ElementList(elements);
   }

   public void applyPropertyChange(Item2 nodeText, Node node, ObservableProperty property, Object oldValue, Object newValue) {
      // Fails before any lookup, so a null text never reaches the diff step.
      if (nodeText == null) {
         throw new NullPointerException();
      } else {
         CsmElement element = (CsmElement)ConcreteSyntaxMapper.forClass(node.getClass());
         ElementList original = this.calculateModel(element, node);
         ElementList changed = this.calculatePropertyModel(element, node, property, oldValue, newValue);
         List<DifferenceElement> differences = DifferenceMerger.diff(original, changed);
         // The diff is built against nodeText and node, then applied to that text.
         Difference diff = new Difference(differences, nodeText, node);
         diff.apply();
      }
   }

   public ElementList calculateModel(CsmElement element, Node node) {
      LinkedList elements = new LinkedList();
      // NoChange makes the model mirror the node's current state.
      this.collectElements(element, node, elements, new NoChange());
      return new ElementList(elements);
   }

   // Flattens a syntax element into tokens and child nodes as they look after the given change.
   public final void collectElements(CsmElement element, Node node, List<CsmElement> pList, Change change) {
      if (element instanceof CsmList) {
         CsmList csmList = (CsmList)element;
         // List children are flattened in order into the same output list, with no wrapper.
         csmList.getElements().forEach((child) -> {
            this.collectElements(child, node, pList, change);
         });
      } else if (element instanceof CsmIndent) {
         /* NOP */
      } else if (element instanceof CsmChild) {
         CsmChild csmChild = (CsmChild)element;
         Node child = null;
         PropertyValueChange propertyChange;
         // When the change targets this child's property, its new value stands in for the current
         // child, so the changed model shows the replacement.
         if (change instanceof PropertyValueChange && (propertyChange = (PropertyValueChange)change).getProperty() == csmChild.getProperty()) {
            child = (Node)propertyChange.getNewValue();
         } else {
            child = (Node)csmChild.getProperty().getValueAsSingleReference(node);
         }

         // An absent child adds nothing, so optional parts drop out of the model.
         if (child != null) {
            pList.add(new NodeElement(child));
         }
      } else if (element instanceof CsmComment) {
         /* NOP */
      } else if (element instanceof CsmToken) {
         pList.add(element);
      } else if (element instanceof CsmEmpty) {
         /* NOP */
      } else if (element instanceof CsmSeparatedList) {
         CsmSeparatedList separatedList = (CsmSeparatedList)element;
         NodeList2 items;
         Iterator iterator;
         // Node-list properties take the first path; any other list is treated as a collection of
         // modifiers.
         if (separatedList.getProperty().isAboutNodes()) {
            // The value is read through the change, not the node, so the change can supply the
            // list the model should show.
            Object value = change.getValue(separatedList.getProperty(), node);
            // An empty Optional counts as an empty list, which emits nothing; a present value that
            // is not a node list is an error.
            if (value instanceof Optional) {
               Optional optional = (Optional)value;
               if (optional.isPresent()) {
                  if (!(optional.get() instanceof NodeList2)) {
                     throw new IllegalStateException("Expected NodeList, found " + optional.get().getClass().getCanonicalName());
                  }

                  items = (NodeList2)optional.get();
               } else {
                  items = new NodeList2();
               }
            } else {
               if (!(value instanceof NodeList2)) {
                  throw new IllegalStateException("Expected NodeList, found " + value.getClass().getCanonicalName());
               }

               items = (NodeList2)value;
            }

            // Prefix and suffix appear only around a non-empty list.
            if (!items.isEmpty()) {
               this.collectElements(separatedList.getPrefix(), node, pList, change);

               // For items A, B, C the output is prefix, A, after, before, B, after, before, C,
               // suffix. There is no separator before the first item or after the last.
               for(int i = 0; i < items.size(); ++i) {
                  if (i != 0) {
                     this.collectElements(separatedList.getSeparatorBefore(), node, pList, change);
                  }

                  pList.add(new NodeElement((Node)items.get(i)));
                  if (i != items.size() - 1) {
                     this.collectElements(separatedList.getSeparatorAfter(), node, pList, change);
                  }
               }

               this.collectElements(separatedList.getSuffix(), node, pList, change);
            }
         } else {
            // Every item must be a Modifier and is emitted as a keyword token; anything else
            // throws UnsupportedOperationException.
            Collection collection = (Collection)change.getValue(separatedList.getProperty(), node);
            if (!collection.isEmpty()) {
               this.collectElements(separatedList.getPrefix(), node, pList, change);
               iterator = collection.iterator();
               boolean first = true;

               while(iterator.hasNext()) {
                  if (!first) {
                     this.collectElements(separatedList.getSeparatorBefore(), node, pList, change);
                  }

                  Object item = iterator.next();
                  if (!(item instanceof Modifier)) {
                     throw new UnsupportedOperationException(item.getClass().getSimpleName());
                  }

                  Modifier modifier = (Modifier)item;
                  pList.add(new CsmToken(this.modifierKeyword(modifier)));
                  // Checking the iterator instead of an index gives the same separator pattern as
                  // the node-list loop.
                  if (iterator.hasNext()) {
                     this.collectElements(separatedList.getSeparatorAfter(), node, pList, change);
                  }

                  first = false;
               }

               this.collectElements(separatedList.getSuffix(), node, pList, change);
            }
         }
      } else if (element instanceof CsmConditional) {
         CsmConditional conditional = (CsmConditional)element;
         // The change evaluates the condition, so a pending change can select the other branch;
         // the branch not chosen adds nothing.
         boolean satisfied = change.evaluate(conditional, node);
         CsmElement branch = null;
         if (satisfied) {
            branch = conditional.getThenElement();
            this.collectElements(branch, node, pList, change);
         } else {
            branch = conditional.getElseElement();
            this.collectElements(branch, node, pList, change);
         }
      } else if (element instanceof EmptyCsmElement) {
         // Elements that are already flat pass through unchanged.
         pList.add(element);
      } else if (element instanceof ChildElement) {
         pList.add(element);
      } else if (element instanceof CsmPrintableValue) {
         CsmPrintableValue printable = (CsmPrintableValue)element;
         // The value comes through the change. Printable values print with asString and others
         // with toString, and the token type is chosen from both forms.
         Object value = change.getValue(printable.getProperty(), node);
         String text = value.toString();
         if (value instanceof Printable) {
            text = ((Printable)value).asString();
         }

         pList.add(new CsmToken(printable.getTokenType(node, value.toString(), text), text));
      } else if (element instanceof CsmStringLiteral && node instanceof StringLiteralExpr) {
         // A string literal becomes one token with its stored value wrapped in double quotes.
         pList.add(new CsmToken(88, "\"" + ((StringLiteralExpr)node).getValue() + "\""));
      } else {
         // Anything still unmatched must be a composite, or the walk stops with
         // UnsupportedOperationException.
         if (!(element instanceof CsmComposite)) {
            throw new UnsupportedOperationException(element.getClass().getSimpleName() + " " + element);
         }

         CsmComposite composite = (CsmComposite)element;
         // Composite children go into their own list and are wrapped, so the composite stays one
         // element of the outer list.
         List children = new LinkedList();

         CsmElement child;
         // The recursive call sits in the loop's update clause, so it runs after each child is
         // taken from the iterator.
         for(Iterator iterator = composite.getElements().iterator(); iterator.hasNext(); this.collectElements(child, node, children, change)) {
            child = (CsmElement)iterator.next();
         }

         pList.add(new CsmComposite(children));
      }

   }

   // Token kind of the keyword that stands for the modifier.
   public final int modifierKeyword(Modifier m) {
      // Only six modifiers map to token kinds; any other modifier throws
      // UnsupportedOperationException with its name.
      switch(m) {
      case PUBLIC:
         return 47;
      case PRIVATE:
         return 45;
      case PROTECTED:
         return 46;
      case STATIC:
         return 50;
      case FINAL:
         return 29;
      case ABSTRACT:
         return 11;
      default:
         throw new UnsupportedOperationException(m.name());
      }
   }

   public ElementList calculatePropertyModel(CsmElement element, Node node, ObservableProperty property, Object oldValue, Object newValue) {
      LinkedList elements = new LinkedList();
      // PropertyValueChange carries the property with its old and new values; collectElements uses
      // it to swap a single child.
      this.collectElements(element, node, elements, new PropertyValueChange(property, oldValue, newValue));
      return new ElementList(elements);
   }

   public ElementList removalModel(CsmElement element, ObservableProperty property, NodeList2 nodeList, int index) {
      LinkedList elements = new LinkedList();
      // The walk starts at the list's owner, the same node the original model uses.
      this.collectElements(element, (Node)nodeList.getOwnerNode(), elements, new RemoveChange(property, index));
      return new ElementList(elements);
   }

   public ElementList insertionModel(CsmElement element, ObservableProperty property, NodeList2 nodeList, int index, Node node) {
      LinkedList elements = new LinkedList();
      // Like removalModel, but the change carries the node to insert at index.
      this.collectElements(element, (Node)nodeList.getOwnerNode(), elements, new InsertChange(property, index, node));
      return new ElementList(elements);
   }

   /**
    * Wraps a flat model list; the two slicing methods differ in whether the result shares storage.
    */
   static class ElementList {
      public final List<CsmElement> elements;

      public ElementList(List<CsmElement> elements) {
         this.elements = elements;
      }

      public ElementList tailFrom(int start) {
         LinkedList tail = new LinkedList();
         // Copies the elements from start to the end into a new list, so later edits to either
         // list stay separate; start 2 of five elements keeps the last three.
         tail.addAll(this.elements.subList(start, this.elements.size()));
         return new ElementList(tail);
      }

      public String toString() {
         return "CalculatedSyntaxModel{elements=" + this.elements + '}';
      }

      public ElementList slice(int m, int n) {
         // subList is a view: m is inclusive, n is exclusive, and it is backed by this list, so
         // changes show through both.
         return new ElementList(this.elements.subList(m, n));
      }
   }

   /**
    * Marks where a child node sits in a model, standing in for the child's own tokens.
    */
   public static class NodeElement implements CsmElement {
      public final Node node;

      public NodeElement(Node node) {
         this.node = node;
      }

      public Node getNode() {
         return this.node;
      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (other != null) {
            Class otherClass = other.getClass();
            // The classes must match exactly, so subclasses never compare equal; equality and the
            // hash both follow the wrapped node.
            if (NodeElement.class == otherClass) {
               NodeElement element = (NodeElement)other;
               return this.node.equals(element.node);
            } else {
               return false;
            }
         } else {
            return false;
         }
      }

      public int hashCode() {
         return this.node.hashCode();
      }

      public String toString() {
         // Prints only the node's class name, not its content.
         return "child(" + this.node.getClass().getSimpleName() + ")";
      }
   }
}
