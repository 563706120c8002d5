/*
 * A tree row view for a Java index node, showing an icon and a label inflated from a layout.
 * setNode formats the node's text: the name part is shown in the accent color when the node is
 * expanded and struck through when it is deprecated. The icon is chosen by the node's type. The
 * constructor calls setNode only for a non-null node, so a view built with null keeps the layout's
 * default content.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalin.lang.java.index.JavaMethod;
import com.daltalin.lang.java.index.JavaNode;
import com.daltalin.lang.java.index.JavaPackage;
import com.daltalin.tree.NodeView;
import com.qamar.editor.cpp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JavaNodeView extends NodeView {

    public final TextView label;

    public final ImageView icon;


    @Override
    public TreeNode getNode() {
        return (TreeNode) super.getNode();
    }


    @Override
    public void setNode(TreeNode value) {
        // The value must be a JavaNode, or this cast throws ClassCastException.
        JavaNode node = (JavaNode) value;

        super.setNode((TreeNode) node);

        Context context = this.getContext();
        ThreadUtils.resolveColor(context, R.attr.colorOnBackground);
        context = this.getContext();
        int accentColor = ThreadUtils.resolveColor(context, R.attr.colorAccent);

        SpannableStringBuilder builder = new SpannableStringBuilder(value.toString());
        // group 1 is the name without parameters and type suffix
        Pattern compile = Pattern.compile("^(.*?)((\\(.*\\))?(\\s+:.*)?)$");
        Matcher matcher = compile.matcher((CharSequence) builder);
        // The match result is not checked. The pattern matches any single-line text because every
        // part after the name is optional, so group 1 is then valid. For example, "foo(int) :
        // String" gives group 1 = "foo".
        matcher.find();

        if (node.isExpanded()) {
            // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the color does not spread to text
            // inserted at either edge.
            builder.setSpan(new ForegroundColorSpan(accentColor), matcher.start(1), matcher.end(1), 33);
        }

        // Independent of the expanded check, so a node can be both colored and struck through.
        if (node.isDeprecated()) {
            builder.setSpan(new StrikethroughSpan(), matcher.start(1), matcher.end(1), 33);
        }

        TextView labelView = this.label;
        labelView.setText((CharSequence) builder);
        // The first matching type wins, and anything unmatched gets the generic node icon.
        if (value instanceof JavaPackage) {
            this.icon.setImageResource(R.drawable.ic_package_48dp);
        } else if (value instanceof ClassDescriptor) {
            this.icon.setImageResource(R.drawable.ic_class_48dp);
        } else if (value instanceof FieldDescriptor) {
            this.icon.setImageResource(R.drawable.ic_field_48dp);
        } else if (value instanceof ConstructorDescriptor) {
            this.icon.setImageResource(R.drawable.ic_constructor_48dp);
        } else if (value instanceof JavaMethod) {
            this.icon.setImageResource(R.drawable.ic_method_48dp);
        } else {
            this.icon.setImageResource(R.drawable.ic_node_48dp);
        }

    }

    public JavaNodeView(Context context, JavaNode node) {
        super(context, null);
        // Inflating into this view must come before the findViewById calls, which read the
        // children it adds.
        FrameLayout.inflate(context, R.layout.javanodeview, this);
        this.icon = (ImageView) findViewById(R.id.node_icon);
        this.label = (TextView) findViewById(R.id.node_label);
        if (node != null) {
            this.setNode(node);
        }
    }
}
