/*
 * Defines a proto3 message, PositionData, that carries three int32 values (duration, position,
 * uid), along with its wire parsing, serialization and mutable Builder. Incoming bytes go through
 * PARSER to a private stream constructor that reads tags into fields and keeps any unrecognised
 * ones. Outgoing data leaves through writeTo, which skips zero fields. Builders start from the
 * all-zero DEFAULT_INSTANCE, collect values, and copy them into a new message in buildPartial. The
 * static block at the end builds the descriptor and field accessor table, and the reflective
 * methods on both classes read these shared statics.
 */
package com.ds.voicesprite;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Holds static members only; the private constructor blocks instances.
 */
public final class DataStream {
	
	/**
	 * Read-only view shared by the message and its Builder, so callers can read values from
	 * either.
	 */
	public interface PositionDataOrBuilder extends
	
	MessageOrBuilder {
		
		int getDuration();
		
		int getPosition();
		
		int getUid();
	}
	
	/**
	 * Not changed after construction. Under proto3 a zero value cannot be told apart from an
	 * absent field.
	 */
	public static final class PositionData extends
	
	GeneratedMessageV3 implements PositionDataOrBuilder {
		public static final int DURATION_FIELD_NUMBER = 1;
		public static final int POSITION_FIELD_NUMBER = 2;
		public static final int UID_FIELD_NUMBER = 3;
		/**
		 * All fields are zero. newBuilder starts from it, and toBuilder and mergeFrom test for it
		 * by identity.
		 */
		private static final PositionData DEFAULT_INSTANCE = new PositionData();
		/**
		 * Delegates to the stream constructor. No fields are required, so a partial result is
		 * already complete.
		 */
		private static final Parser<PositionData> PARSER = new AbstractParser<PositionData>() {
			public PositionData parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				return new PositionData(input, extensionRegistry);
			}
		};
		private static final long serialVersionUID = 0L;
		private int duration_;
		private int position_;
		private int uid_;
		/**
		 * -1 means not yet computed and 1 means initialized; nothing in this class ever stores 0.
		 */
		private byte memoizedIsInitialized = -1;
		
		private PositionData(GeneratedMessageV3.Builder<?> builder) {
			super(builder);
		}
		
		private PositionData() {
			this.duration_ = 0;
			this.position_ = 0;
			this.uid_ = 0;
		}
		
		public final UnknownFieldSet getUnknownFields() {
			return this.unknownFields;
		}
		
		/**
		 * Loops until readTag returns 0 at end of input, or until an end-group tag stops
		 * parseUnknownFieldProto3. A field that occurs more than once is overwritten, so the last
		 * value wins.
		 */
		private PositionData(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			this();
			UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
			boolean done = false;
			while (!done) {
				try {
					try {
						// A tag is the field number shifted left by 3, ORed with the wire type,
						// and varint is type 0, so fields 1, 2 and 3 give 8, 16 and 24. A known
						// field sent with another wire type matches none of these and ends up
						// among the unknown fields.
						int tag = input.readTag();
						if (tag != 0) {
							if (tag == 8) {
								this.duration_ = input.readInt32();
								continue;
							}
							if (tag == 16) {
								this.position_ = input.readInt32();
								continue;
							}
							if (tag == 24) {
								this.uid_ = input.readInt32();
								continue;
							}
							if (parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
								continue;
							}
						}
						done = true;
					} catch (InvalidProtocolBufferException exception) {
						// Attaching this partial message lets Builder.mergeFrom recover the fields
						// read before the error.
						throw exception.setUnfinishedMessage(this);
					} catch (IOException ioException) {
						throw new InvalidProtocolBufferException(ioException).setUnfinishedMessage(this);
					}
				} catch (Throwable throwable) {
					this.unknownFields = unknownFieldsBuilder.build();
					makeExtensionsImmutable();
					throw throwable;
				}
			}
			this.unknownFields = unknownFieldsBuilder.build();
			makeExtensionsImmutable();
		}
		
		public static final Descriptors.Descriptor getDescriptor() {
			return DataStream.internal_static_PositionData_descriptor;
		}
		
		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return DataStream.internal_static_PositionData_fieldAccessorTable.ensureFieldAccessorsInitialized(PositionData.class, Builder.class);
		}
		
		public int getDuration() {
			return this.duration_;
		}
		
		public int getPosition() {
			return this.position_;
		}
		
		public int getUid() {
			return this.uid_;
		}
		
		/**
		 * There are no required fields, so the first call caches 1 and every call returns true.
		 */
		public final boolean isInitialized() {
			byte initialized = this.memoizedIsInitialized;
			if (initialized == 1) {
				return true;
			}
			if (initialized == 0) {
				return false;
			}
			this.memoizedIsInitialized = 1;
			return true;
		}
		
		/**
		 * Fields go out in ascending field-number order, followed by unknown fields. Zero values
		 * are skipped, so an all-zero message with no unknown fields writes no bytes.
		 */
		public void writeTo(CodedOutputStream output) throws IOException {
			if (this.duration_ != 0) {
				output.writeInt32(1, this.duration_);
			}
			if (this.position_ != 0) {
				output.writeInt32(2, this.position_);
			}
			if (this.uid_ != 0) {
				output.writeInt32(3, this.uid_);
			}
			this.unknownFields.writeTo(output);
		}
		
		/**
		 * -1 means the size has not been computed. Example: duration 300 takes one tag byte plus a
		 * two-byte varint, since 300 needs 9 bits at 7 bits per byte, giving 3 bytes. A negative
		 * int32 is sign-extended and costs 10 value bytes.
		 */
		public int getSerializedSize() {
			int memoized = this.memoizedSize;
			if (memoized != -1) {
				return memoized;
			}
			int size = 0;
			if (this.duration_ != 0) {
				size += CodedOutputStream.computeInt32Size(1, this.duration_);
			}
			if (this.position_ != 0) {
				size += CodedOutputStream.computeInt32Size(2, this.position_);
			}
			if (this.uid_ != 0) {
				size += CodedOutputStream.computeInt32Size(3, this.uid_);
			}
			size += this.unknownFields.getSerializedSize();
			this.memoizedSize = size;
			return size;
		}
		
		/**
		 * Another message type falls through to super.equals. Otherwise the three values and the
		 * unknown fields must all match.
		 */
		public boolean equals(Object other) {
			if (other == this) {
				return true;
			}
			if (!(other instanceof PositionData)) {
				return super.equals(other);
			}
			PositionData otherData = (PositionData) other;
			boolean fieldsEqual = false;
			if ((getDuration() == otherData.getDuration()) && (getPosition() == otherData.getPosition()) && (getUid() == otherData.getUid())) {
				fieldsEqual = true;
			}
			if ((fieldsEqual) && (this.unknownFields.equals(otherData.unknownFields))) {
				return true;
			}
			return false;
		}
		
		/**
		 * 0 marks an uncached hash, so a hash that comes out as 0 is recomputed on every call,
		 * with the same result. Each field number is mixed in before that field's value.
		 */
		public int hashCode() {
			int memoized = this.memoizedHashCode;
			if (memoized != 0) {
				return memoized;
			}
			int hash = 779 + getDescriptor().hashCode();
			hash = 37 * hash + 1;
			hash = 53 * hash + getDuration();
			hash = 37 * hash + 2;
			hash = 53 * hash + getPosition();
			hash = 37 * hash + 3;
			hash = 53 * hash + getUid();
			hash = 29 * hash + this.unknownFields.hashCode();
			this.memoizedHashCode = hash;
			return hash;
		}
		
		/**
		 * Every parseFrom overload delegates to PARSER. The byte-array, ByteString and ByteBuffer
		 * forms throw InvalidProtocolBufferException, while the stream forms use
		 * parseWithIOException so that a plain IOException reaches the caller.
		 */
		public static PositionData parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}
		
		public static PositionData parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}
		
		public static PositionData parseFrom(ByteString data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}
		
		public static PositionData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}
		
		public static PositionData parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}
		
		public static PositionData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}
		
		public static PositionData parseFrom(InputStream input) throws IOException {
			return GeneratedMessageV3.parseWithIOException(PARSER, input);
		}
		
		public static PositionData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
		}
		
		/**
		 * Expects a varint length prefix before the message bytes, as writeDelimitedTo produces.
		 */
		public static PositionData parseDelimitedFrom(InputStream input) throws IOException {
			return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
		}
		
		public static PositionData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
		}
		
		public static PositionData parseFrom(CodedInputStream input) throws IOException {
			return GeneratedMessageV3.parseWithIOException(PARSER, input);
		}
		
		public static PositionData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
		}
		
		public Builder newBuilderForType() {
			return newBuilder();
		}
		
		public static Builder newBuilder() {
			return DEFAULT_INSTANCE.toBuilder();
		}
		
		public static Builder newBuilder(PositionData prototype) {
			return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
		}
		
		/**
		 * The default instance has nothing to copy, so an empty Builder is enough.
		 */
		public Builder toBuilder() {
			if (this == DEFAULT_INSTANCE) {
				return new Builder();
			}
			return new Builder().mergeFrom(this);
		}
		
		/**
		 * Used when this message is built inside a parent builder, which onChanged then notifies.
		 */
		protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
			return new Builder(parent);
		}
		
		public static PositionData getDefaultInstance() {
			return DEFAULT_INSTANCE;
		}
		
		public static Parser<PositionData> parser() {
			return PARSER;
		}
		
		public Parser<PositionData> getParserForType() {
			return PARSER;
		}
		
		public PositionData getDefaultInstanceForType() {
			return DEFAULT_INSTANCE;
		}
		
		/**
		 * Keeps its own copies of the three values. buildPartial copies them into a new message,
		 * so later setter calls leave messages already built unchanged.
		 */
		public static final class Builder extends GeneratedMessageV3.Builder<Builder>
		
		implements DataStream.PositionDataOrBuilder {
			private int duration_;
			private int position_;
			private int uid_;
			
			public static final Descriptors.Descriptor getDescriptor() {
				return DataStream.internal_static_PositionData_descriptor;
			}
			
			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return DataStream.internal_static_PositionData_fieldAccessorTable.ensureFieldAccessorsInitialized(PositionData.class, Builder.class);
			}
			
			private Builder() {
				maybeForceBuilderInitialization();
			}
			
			private Builder(GeneratedMessageV3.BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}
			
			private void maybeForceBuilderInitialization() {
				// No nested message fields, so there are no field builders to create.
				boolean forceFieldBuilders = GeneratedMessageV3.alwaysUseFieldBuilders;
			}
			
			public Builder clear() {
				super.clear();
				this.duration_ = 0;
				
				this.position_ = 0;
				
				this.uid_ = 0;
				
				return this;
			}
			
			public Descriptors.Descriptor getDescriptorForType() {
				return DataStream.internal_static_PositionData_descriptor;
			}
			
			public PositionData getDefaultInstanceForType() {
				return PositionData.getDefaultInstance();
			}
			
			/**
			 * isInitialized is always true here, so the exception branch is never taken.
			 */
			public PositionData build() {
				PositionData result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}
			
			/**
			 * The builder constructor takes the unknown fields through super; onBuilt then marks
			 * the builder clean for its parent.
			 */
			public PositionData buildPartial() {
				PositionData result = new PositionData(this);
				result.duration_ = this.duration_;
				result.position_ = this.position_;
				result.uid_ = this.uid_;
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
			
			/**
			 * A PositionData takes the typed path. Any other Message goes through the generic,
			 * descriptor-based merge.
			 */
			public Builder mergeFrom(Message other) {
				if ((other instanceof PositionData)) {
					return mergeFrom((PositionData) other);
				}
				super.mergeFrom(other);
				return this;
			}
			
			/**
			 * Zero values in other are skipped, so a merge never resets a field to zero. Example:
			 * a builder with duration 5, merged with other holding duration 0 and position 7, ends
			 * with duration 5 and position 7.
			 */
			public Builder mergeFrom(PositionData other) {
				if (other == PositionData.getDefaultInstance()) {
					return this;
				}
				if (other.getDuration() != 0) {
					setDuration(other.getDuration());
				}
				if (other.getPosition() != 0) {
					setPosition(other.getPosition());
				}
				if (other.getUid() != 0) {
					setUid(other.getUid());
				}
				mergeUnknownFields(other.unknownFields);
				onChanged();
				return this;
			}
			
			/**
			 * The finally block merges whatever was parsed, including the partial message
			 * recovered from a failure, before the exception propagates. unwrapIOException
			 * rethrows the underlying IOException when one caused the error.
			 */
			public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
				PositionData parsedMessage = null;
				try {
					parsedMessage = (PositionData) PositionData.PARSER.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException exception) {
					parsedMessage = (PositionData) exception.getUnfinishedMessage();
					throw exception.unwrapIOException();
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}
			
			public int getDuration() {
				return this.duration_;
			}
			
			/**
			 * Each setter and clear method calls onChanged so a parent builder sees the change,
			 * and returns this for chaining.
			 */
			public Builder setDuration(int duration) {
				this.duration_ = duration;
				onChanged();
				return this;
			}
			
			public Builder clearDuration() {
				this.duration_ = 0;
				onChanged();
				return this;
			}
			
			public int getPosition() {
				return this.position_;
			}
			
			public Builder setPosition(int position) {
				this.position_ = position;
				onChanged();
				return this;
			}
			
			public Builder clearPosition() {
				this.position_ = 0;
				onChanged();
				return this;
			}
			
			public int getUid() {
				return this.uid_;
			}
			
			public Builder setUid(int uid) {
				this.uid_ = uid;
				onChanged();
				return this;
			}
			
			public Builder clearUid() {
				this.uid_ = 0;
				onChanged();
				return this;
			}
			
			/**
			 * Routes through the proto3 variant of the unknown-field setter.
			 */
			public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
				return super.setUnknownFieldsProto3(unknownFields);
			}
			
			public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
				return super.mergeUnknownFields(unknownFields);
			}
			
			public final boolean isInitialized() {
				return true;
			}
		}
	}
	
	/**
	 * Assigned once in the static block below; every descriptor and reflection accessor depends on
	 * it.
	 */
	private static final Descriptors.Descriptor internal_static_PositionData_descriptor;
	private static final GeneratedMessageV3.FieldAccessorTable internal_static_PositionData_fieldAccessorTable;
	/**
	 * Not final, because it is assigned inside the assigner callback rather than directly in the
	 * static block.
	 */
	private static Descriptors.FileDescriptor descriptor;
	
	private DataStream() {
	}
	
	public static void registerAllExtensions(ExtensionRegistry registry) {
		registerAllExtensions((ExtensionRegistryLite) registry);
	}
	
	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}
	
	/**
	 * The file declares no extensions, so there is nothing to register.
	 */
	public static void registerAllExtensions(ExtensionRegistryLite registry) {
	}
	
	static {
		// Serialized form of the file descriptor, which the protobuf runtime parses.
		String[] descriptorData = { "\n\020DataStream.proto\"?\n\fPositionData\022\020\n\bduration\030\001 \001(\005\022\020\n\bposition\030\002 \001(\005\022\013\n\003uid\030\003 \001(\005B \n\022com.ds.voicespriteB\nDataStreamb\006proto3" };
		// Receives the built FileDescriptor and stores it. Returning null signals that no
		// extension registry needs to be filled in.
		Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
			public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor fileDescriptor) {
				DataStream.descriptor = fileDescriptor;
				return null;
			}
		};
		// Built with no dependencies, so the empty array is passed. The assigner runs during this
		// call, which getDescriptor on the next line relies on.
		Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
		// Index 0 is PositionData, the file's only message type.
		internal_static_PositionData_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
		// These names let reflection find the getX and setX methods on PositionData and Builder,
		// so renaming an accessor breaks the table. Methods are resolved lazily, on the first
		// ensureFieldAccessorsInitialized call.
		internal_static_PositionData_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_PositionData_descriptor, new String[] { "Duration", "Position", "Uid" });
	}
}
