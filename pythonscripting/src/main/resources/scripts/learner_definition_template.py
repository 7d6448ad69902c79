# A Python Learner's script. train(data, label, parameters) gets the regular attributes as a pandas data frame, the
# label as a pandas series and the declared parameters as a dict, and returns the model; str(model) describes it.
# apply(model, data) returns one prediction per row of data. This model is the most frequent label value, or the
# mean of a numerical label.
import pandas as pd


def train(data, label, parameters):
    return label.mean() if pd.api.types.is_numeric_dtype(label) else label.mode()[0]


def apply(model, data):
    return [model] * len(data)
