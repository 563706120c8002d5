/*
 * Reads the owner, name and desc attributes of an XML element and hands them to the visitor held
 * by the shared MappingStack. Attributes that are not present arrive as null, as SAX getValue
 * returns.
 */
package unnamed;

import org.xml.sax.Attributes;

public final class MemberInsnHandler extends AttributeHandler {
    public final MappingStack context;

    public MemberInsnHandler(MappingStack context) {
        super(context);
        this.context = context;
    }

    @Override
    public final void handle(String localName, Attributes attributes) {
        String owner = attributes.getValue("owner");
        String name = attributes.getValue("name");
        String desc = attributes.getValue("desc");
        context.visitor.visitMember(owner, name, desc);
    }

}
