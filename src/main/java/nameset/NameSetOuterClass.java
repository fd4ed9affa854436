package nameset;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class NameSetOuterClass {
    private static final Descriptors.Descriptor internal_static_nameset_NameSet_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_nameset_NameSet_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    public interface NameSetOrBuilder extends MessageOrBuilder {
        String getNames(int i);

        ByteString getNamesBytes(int i);

        int getNamesCount();

        List<String> getNamesList();

        int getVersion();
    }

    private NameSetOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    static {
        String[] descriptorData = {"\n\rNameSet.proto\u0012\u0007nameset\")\n\u0007NameSet\u0012\u000f\n\u0007version\u0018\u0001 \u0001(\r\u0012\r\n\u0005names\u0018\u0002 \u0003(\tb\u0006proto3"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                NameSetOuterClass.descriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
        internal_static_nameset_NameSet_descriptor = getDescriptor().getMessageTypes().get(0);
        internal_static_nameset_NameSet_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_nameset_NameSet_descriptor, new String[]{"Version", "Names"});
    }

    public static final class NameSet extends GeneratedMessageV3 implements NameSetOrBuilder {
        public static final int NAMES_FIELD_NUMBER = 2;
        public static final int VERSION_FIELD_NUMBER = 1;
        private static final NameSet DEFAULT_INSTANCE = new NameSet();
        private static final Parser<NameSet> PARSER = new AbstractParser<NameSet>() {
            public NameSet parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new NameSet(input, extensionRegistry);
            }
        };
        private static final long serialVersionUID = 0;
        private int bitField0_;
        private LazyStringList names_;
        private byte memoizedIsInitialized = (byte) -1;
        private int version_;

        private NameSet(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private NameSet() {
            this.version_ = 0;
            this.names_ = LazyStringArrayList.EMPTY;
        }

        public final UnknownFieldSet getUnknownFields() {
            return UnknownFieldSet.getDefaultInstance();
        }

        private NameSet(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            boolean done = false;
            int mutable_bitField0_ = 0;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            this.version_ = input.readUInt32();
                        } else if (tag == 18) {
                            String s = input.readStringRequireUtf8();
                            if ((mutable_bitField0_ & 2) != 2) {
                                this.names_ = new LazyStringArrayList();
                                mutable_bitField0_ |= 2;
                            }
                            this.names_.add(s);
                        } else if (!input.skipField(tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e2) {
                        throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    if ((mutable_bitField0_ & 2) == 2) {
                        this.names_ = this.names_.getUnmodifiableView();
                    }
                    makeExtensionsImmutable();
                    throw th;
                }
            }
            if ((mutable_bitField0_ & 2) == 2) {
                this.names_ = this.names_.getUnmodifiableView();
            }
            makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return NameSetOuterClass.internal_static_nameset_NameSet_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return NameSetOuterClass.internal_static_nameset_NameSet_fieldAccessorTable.ensureFieldAccessorsInitialized(NameSet.class, Builder.class);
        }

        public int getVersion() {
            return this.version_;
        }

        public ProtocolStringList getNamesList() {
            return this.names_;
        }

        public int getNamesCount() {
            return this.names_.size();
        }

        public String getNames(int index) {
            return this.names_.get(index);
        }

        public ByteString getNamesBytes(int index) {
            return this.names_.getByteString(index);
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == (byte) 1) {
                return true;
            }
            if (isInitialized == (byte) 0) {
                return false;
            }
            this.memoizedIsInitialized = (byte) 1;
            return true;
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.version_ != 0) {
                output.writeUInt32(1, this.version_);
            }
            for (int i = 0; i < this.names_.size(); i++) {
                GeneratedMessageV3.writeString(output, 2, this.names_.getRaw(i));
            }
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if (this.version_ != 0) {
                size = 0 + CodedOutputStream.computeUInt32Size(1, this.version_);
            }
            int dataSize = 0;
            for (int i = 0; i < this.names_.size(); i++) {
                dataSize += computeStringSizeNoTag(this.names_.getRaw(i));
            }
            size = (size + dataSize) + (getNamesList().size() * 1);
            this.memoizedSize = size;
            return size;
        }

        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof NameSet)) {
                return super.equals(obj);
            }
            NameSet other = (NameSet) obj;
            return (getVersion() == other.getVersion()) && getNamesList().equals(other.getNamesList());
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            }
            int hash = ((((779 + getDescriptorForType().hashCode()) * 37) + 1) * 53) + getVersion();
            if (getNamesCount() > 0) {
                hash = ((hash * 37) + 2) * 53;
                hash += getNamesList().hashCode();
            }
            hash = (hash * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }

        public static NameSet parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static NameSet parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static NameSet parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static NameSet parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static NameSet parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static NameSet parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static NameSet parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static NameSet parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static NameSet parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static NameSet parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(NameSet prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            if (this == DEFAULT_INSTANCE) {
                return new Builder();
            }
            return new Builder().mergeFrom(this);
        }

        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        public static NameSet getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<NameSet> parser() {
            return PARSER;
        }

        public Parser<NameSet> getParserForType() {
            return PARSER;
        }

        public NameSet getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements NameSetOrBuilder {
            private int bitField0_;
            private LazyStringList names_ = LazyStringArrayList.EMPTY;
            private int version_;

            public static final Descriptors.Descriptor getDescriptor() {
                return NameSetOuterClass.internal_static_nameset_NameSet_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return NameSetOuterClass.internal_static_nameset_NameSet_fieldAccessorTable.ensureFieldAccessorsInitialized(NameSet.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                boolean z = GeneratedMessageV3.alwaysUseFieldBuilders;
            }

            public Builder clear() {
                super.clear();
                this.version_ = 0;
                this.names_ = LazyStringArrayList.EMPTY;
                this.bitField0_ &= -3;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return NameSetOuterClass.internal_static_nameset_NameSet_descriptor;
            }

            public NameSet getDefaultInstanceForType() {
                return NameSet.getDefaultInstance();
            }

            public NameSet build() {
                NameSet result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            public NameSet buildPartial() {
                NameSet result = new NameSet(this);
                int i = this.bitField0_;
                result.version_ = this.version_;
                if ((this.bitField0_ & 2) == 2) {
                    this.names_ = this.names_.getUnmodifiableView();
                    this.bitField0_ &= -3;
                }
                result.names_ = this.names_;
                result.bitField0_ = 0;
                onBuilt();
                return result;
            }

            public Builder clone() {
                return super.clone();
            }

            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof NameSet) {
                    return mergeFrom((NameSet) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(NameSet other) {
                if (other == NameSet.getDefaultInstance()) {
                    return this;
                }
                if (other.getVersion() != 0) {
                    setVersion(other.getVersion());
                }
                if (!other.names_.isEmpty()) {
                    if (this.names_.isEmpty()) {
                        this.names_ = other.names_;
                        this.bitField0_ &= -3;
                    } else {
                        ensureNamesIsMutable();
                        this.names_.addAll(other.names_);
                    }
                    onChanged();
                }
                onChanged();
                return this;
            }

            public final boolean isInitialized() {
                return true;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                NameSet parsedMessage = null;
                try {
                    parsedMessage = NameSet.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (NameSet) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    // merge whatever was read, even if parsing stopped early
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            public int getVersion() {
                return this.version_;
            }

            public Builder setVersion(int value) {
                this.version_ = value;
                onChanged();
                return this;
            }

            public Builder clearVersion() {
                this.version_ = 0;
                onChanged();
                return this;
            }

            private void ensureNamesIsMutable() {
                if ((this.bitField0_ & 2) != 2) {
                    this.names_ = new LazyStringArrayList(this.names_);
                    this.bitField0_ |= 2;
                }
            }

            public ProtocolStringList getNamesList() {
                return this.names_.getUnmodifiableView();
            }

            public int getNamesCount() {
                return this.names_.size();
            }

            public String getNames(int index) {
                return this.names_.get(index);
            }

            public ByteString getNamesBytes(int index) {
                return this.names_.getByteString(index);
            }

            public Builder setNames(int index, String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureNamesIsMutable();
                this.names_.set(index, value);
                onChanged();
                return this;
            }

            public Builder addNames(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureNamesIsMutable();
                this.names_.add(value);
                onChanged();
                return this;
            }

            public Builder addAllNames(Iterable<String> values) {
                ensureNamesIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.names_);
                onChanged();
                return this;
            }

            public Builder clearNames() {
                this.names_ = LazyStringArrayList.EMPTY;
                this.bitField0_ &= -3;
                onChanged();
                return this;
            }

            public Builder addNamesBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                NameSet.checkByteStringIsUtf8(value);
                ensureNamesIsMutable();
                this.names_.add(value);
                onChanged();
                return this;
            }

            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return this;
            }

            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return this;
            }
        }
    }
}
